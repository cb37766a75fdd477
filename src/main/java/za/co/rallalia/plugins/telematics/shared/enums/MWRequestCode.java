/*
 * Fixed integer request codes for each permission or settings request, 204 to 211 plus 299.
 */
package za.co.rallalia.plugins.telematics.shared.enums;

public enum MWRequestCode {
    LOCATION_PERMISSION(205),
    LOCATION_SERVICE(204),
    ACTIVITY_PERMISSION(207),
    BATTERY_OPTIMIZATION(209),
    NEARBY_DEVICES(210),
    AUTO_RESET(211),
    MULTIPLE_PERMISSION(299);

    public final int code;
    private MWRequestCode(int code) {
        this.code = code;
    }
}
