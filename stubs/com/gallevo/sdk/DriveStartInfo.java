// Stand-in for the Gallevo SDK's DriveStartInfo (outside code that can't be had here): handed to
// GallevoBroadcastReceiver.onDriveStart.
package com.gallevo.sdk;

import java.io.Serializable;

public class DriveStartInfo implements Serializable {
}
