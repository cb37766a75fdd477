// Stand-in for the Gallevo SDK's GallevoVehicleTagging (outside code that can't be had here): the
// vehicle's Bluetooth address is checked and the association kept in the SDK's preferences.
package com.gallevo.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.gallevo.sdk.internal.SdkImpl;

public class GallevoVehicleTagging {

    public static GallevoVehicleTaggingOperationResult associateVehicle(
            Context context, GallevoVehicleInfo vehicleInfo) {
        if (vehicleInfo.objectId == null || vehicleInfo.objectId.isEmpty()) {
            return new GallevoVehicleTaggingOperationResult("Invalid vehicle id");
        }
        if (!BluetoothAdapter.checkBluetoothAddress(vehicleInfo.bluetoothAddress)) {
            return new GallevoVehicleTaggingOperationResult(
                    "Invalid Bluetooth address: " + vehicleInfo.bluetoothAddress);
        }
        SdkImpl.preferences(context).edit()
                .putString(SdkImpl.PREF_VEHICLE_PREFIX + vehicleInfo.objectId, vehicleInfo.bluetoothAddress)
                .apply();
        return new GallevoVehicleTaggingOperationResult(
                "Vehicle " + vehicleInfo.objectId + " associated with " + vehicleInfo.bluetoothAddress);
    }
}
