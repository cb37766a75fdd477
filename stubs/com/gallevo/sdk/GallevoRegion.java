// Stand-in for the Gallevo SDK's GallevoRegion (outside code that can't be had here): the region
// the app passes in its configuration.
package com.gallevo.sdk;

public enum GallevoRegion {
    EU
}
