// Stand-in for the Gallevo SDK's GallevoVehicleType (outside code that can't be had here).
package com.gallevo.sdk;

public enum GallevoVehicleType {
    CAR,
    MOTORCYCLE
}
