// Stand-in for the Gallevo SDK's GallevoDriverAttributes (outside code that can't be had here):
// the driver details Gallevo.setup keeps.
package com.gallevo.sdk;

public class GallevoDriverAttributes {
    String alias;
    GallevoVehicleType vehicleType;

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setVehicleType(GallevoVehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }
}
