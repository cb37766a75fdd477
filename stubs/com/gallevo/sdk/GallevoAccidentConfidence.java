// Stand-in for the Gallevo SDK's GallevoAccidentConfidence (outside code that can't be had here):
// INVALID withdraws an earlier accident report.
package com.gallevo.sdk;

public enum GallevoAccidentConfidence {
    HIGH,
    INVALID
}
