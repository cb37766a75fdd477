/*
 * Lists the six permission groups that both permission plugins check and request.
 */
package za.co.rallalia.plugins.telematics.permissions;

enum Permission {
    MOTION,
    LOCATION,
    BATTERY,
    NOTIFICATION,
    NEARBY,
    AUTO_RESET
}
