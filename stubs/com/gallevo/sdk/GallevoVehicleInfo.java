// Stand-in for the Gallevo SDK's GallevoVehicleInfo (outside code that can't be had here).
package com.gallevo.sdk;

public class GallevoVehicleInfo {
    final String objectId;
    final String bluetoothAddress;

    public GallevoVehicleInfo(String objectId, String bluetoothAddress) {
        this.objectId = objectId;
        this.bluetoothAddress = bluetoothAddress;
    }
}
