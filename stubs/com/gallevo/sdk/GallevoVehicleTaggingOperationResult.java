// Stand-in for the Gallevo SDK's GallevoVehicleTaggingOperationResult (outside code that can't be
// had here): the message says whether the association was kept or why not.
package com.gallevo.sdk;

public class GallevoVehicleTaggingOperationResult {
    private final String message;

    GallevoVehicleTaggingOperationResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
