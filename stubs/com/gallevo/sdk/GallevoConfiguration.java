// Stand-in for the Gallevo SDK's GallevoConfiguration (outside code that can't be had here): what
// Gallevo.setup keeps.
package com.gallevo.sdk;

public class GallevoConfiguration {
    final String sdkKey;
    final String driverId;
    final GallevoDriveDetectionMode driveDetectionMode;
    final GallevoRegion region;
    GallevoDriverAttributes driverAttributes;
    boolean implementsMultipleAccidentCallbacks;

    public GallevoConfiguration(String sdkKey, String driverId,
                                GallevoDriveDetectionMode driveDetectionMode, GallevoRegion region) {
        this.sdkKey = sdkKey;
        this.driverId = driverId;
        this.driveDetectionMode = driveDetectionMode;
        this.region = region;
    }

    public void setDriverAttributes(GallevoDriverAttributes driverAttributes) {
        this.driverAttributes = driverAttributes;
    }

    public void setImplementsMultipleAccidentCallbacks(boolean implementsMultipleAccidentCallbacks) {
        this.implementsMultipleAccidentCallbacks = implementsMultipleAccidentCallbacks;
    }
}
