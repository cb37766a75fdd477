/*
 * Gives each notification a fixed integer id; ids run from 99 to 199 and are not in declaration
 * order.
 */
package za.co.rallalia.plugins.telematics.shared.enums;

public enum MWNotificationId {
    LOCATION_SERVICE(99),
    LOCATION_PERMISSION(100),
    ACTIVITY_PERMISSION(106),
    BATTERY_OPTIMIZATION(108),
    NEARBY_DEVICES(109),
    COLLISION_DETECTED(103),
    MULTIPLE_PERMISSION_DENIED(199),
    AUTO_RESET(110);

    public final int id;

    private MWNotificationId(int id) {
        this.id = id;
    }
}
