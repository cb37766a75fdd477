// Stand-in for the Gallevo SDK's DriveInfo (outside code that can't be had here): a drive's id
// and distance; the app keeps these in its stored trip list through Gson.
package com.gallevo.sdk;

import java.io.Serializable;

public class DriveInfo implements Serializable {
    public String driveId;
    public double distanceMeters;

    public DriveInfo(String driveId, double distanceMeters) {
        this.driveId = driveId;
        this.distanceMeters = distanceMeters;
    }
}
