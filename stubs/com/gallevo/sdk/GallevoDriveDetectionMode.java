// Stand-in for the Gallevo SDK's GallevoDriveDetectionMode (outside code that can't be had here):
// the detection mode the app passes in its configuration.
package com.gallevo.sdk;

public enum GallevoDriveDetectionMode {
    AUTO_ON
}
