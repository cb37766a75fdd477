// Stand-in for the Gallevo SDK's GallevoSettingError (outside code that can't be had here): a
// setting that stops drive detection.
package com.gallevo.sdk;

public class GallevoSettingError {
    public final GallevoIssueType type;

    public GallevoSettingError(GallevoIssueType type) {
        this.type = type;
    }
}
