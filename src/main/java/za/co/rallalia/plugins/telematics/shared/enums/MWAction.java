/*
 * Holds one action, whose label is the event string for a multiple-permissions error.
 */
package za.co.rallalia.plugins.telematics.shared.enums;

public enum MWAction {
    MULTIPLE_PERMISSIONS_ERROR("EVENT_MULTIPLE_PERMISSIONS_ERROR");

    public final String label;

    private MWAction(String label) {
        this.label = label;
    }
}
