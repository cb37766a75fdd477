// Stand-in for the Gallevo SDK's AnalyzedDriveInfo (outside code that can't be had here): the
// drive once analysed.
package com.gallevo.sdk;

public class AnalyzedDriveInfo extends DriveInfo {
    public AnalyzedDriveInfo(String driveId, double distanceMeters) {
        super(driveId, distanceMeters);
    }
}
