// Stand-in for the Gallevo SDK's DriveResumeInfo (outside code that can't be had here): handed to
// GallevoBroadcastReceiver.onDriveResume.
package com.gallevo.sdk;

import java.io.Serializable;

public class DriveResumeInfo implements Serializable {
}
