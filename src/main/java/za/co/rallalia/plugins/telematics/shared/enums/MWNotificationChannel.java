/*
 * Names three notification channels, each pairing a key string with a descriptive label string.
 */
package za.co.rallalia.plugins.telematics.shared.enums;

public enum MWNotificationChannel {
    FOREGROUND("Foreground", "Trip tracking"),
    SETTINGS("Settings", "Problems"),
    COLLISION("Collision", "Collision Detected");

    public final String key;
    public final String val;

    private MWNotificationChannel(String key, String val) {
        this.key = key;
        this.val = val;
    }
}
