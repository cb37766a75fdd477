// Stand-in for the Gallevo SDK's GallevoOperationResult (outside code that can't be had here):
// success, or failure with a message.
package com.gallevo.sdk;

public class GallevoOperationResult {
    private final boolean success;
    private final String errorMessage;

    private GallevoOperationResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public static GallevoOperationResult createSuccess() {
        return new GallevoOperationResult(true, null);
    }

    public static GallevoOperationResult createError(String errorMessage) {
        return new GallevoOperationResult(false, errorMessage);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
