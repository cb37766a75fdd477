// Stand-in for the Gallevo SDK's settings callback (outside code that can't be had here).
package com.gallevo.sdk;

public interface GallevoSettingsCallback {
    void onComplete(GallevoSettings gallevoSettings);
}
