// Stand-in for the Gallevo SDK's GooglePlaySettingsError (outside code that can't be had here): a
// failed location-settings check, carried as Google Play services' own result type.
package com.gallevo.sdk;

import com.google.android.gms.location.LocationSettingsResult;

public class GooglePlaySettingsError extends GallevoSettingError {
    public final LocationSettingsResult googlePlaySettingsResult;

    public GooglePlaySettingsError(LocationSettingsResult googlePlaySettingsResult) {
        super(GallevoIssueType.GOOGLE_PLAY_SETTINGS_ERROR);
        this.googlePlaySettingsResult = googlePlaySettingsResult;
    }
}
