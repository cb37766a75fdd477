// Stand-in for the Gallevo SDK's GallevoResolvableError (outside code that can't be had here): an
// error that comes with the screen where the user can fix it.
package com.gallevo.sdk;

import android.content.Intent;

public class GallevoResolvableError extends GallevoSettingError {
    public final Intent navigableIntent;

    public GallevoResolvableError(GallevoIssueType type, Intent navigableIntent) {
        super(type);
        this.navigableIntent = navigableIntent;
    }
}
