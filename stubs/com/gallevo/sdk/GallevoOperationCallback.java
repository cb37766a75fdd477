// Stand-in for the Gallevo SDK's GallevoOperationCallback (outside code that can't be had here).
package com.gallevo.sdk;

public interface GallevoOperationCallback {
    void onCompletion(GallevoOperationResult result);
}
