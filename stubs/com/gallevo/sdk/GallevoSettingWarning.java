// Stand-in for the Gallevo SDK's GallevoSettingWarning (outside code that can't be had here): a
// setting that may degrade drive detection.
package com.gallevo.sdk;

public class GallevoSettingWarning {
    public final GallevoIssueType type;

    public GallevoSettingWarning(GallevoIssueType type) {
        this.type = type;
    }
}
