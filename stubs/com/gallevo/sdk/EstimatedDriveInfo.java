// Stand-in for the Gallevo SDK's EstimatedDriveInfo (outside code that can't be had here): the
// drive as known when it ends.
package com.gallevo.sdk;

public class EstimatedDriveInfo extends DriveInfo {
    public EstimatedDriveInfo(String driveId, double distanceMeters) {
        super(driveId, distanceMeters);
    }
}
