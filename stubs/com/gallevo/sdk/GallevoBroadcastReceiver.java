// Stand-in for the Gallevo SDK's GallevoBroadcastReceiver (outside code that can't be had here):
// the SDK broadcasts its events explicitly to the subclass given to Gallevo.setup, and onReceive
// hands each one to the matching callback.
package com.gallevo.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallevo.sdk.internal.SdkImpl;
import com.gallevo.sdk.utilities.Logger2;

public abstract class GallevoBroadcastReceiver extends BroadcastReceiver {

    public abstract void onDriveStart(Context context, DriveStartInfo driveStartInfo);

    public abstract void onDriveResume(Context context, DriveResumeInfo driveResumeInfo);

    public abstract void onDriveEnd(Context context, EstimatedDriveInfo estimatedDriveInfo);

    public abstract void onDriveAnalyzed(Context context, AnalyzedDriveInfo analyzedDriveInfo);

    public abstract void onAccident(Context context, AccidentInfo accidentInfo);

    public abstract void onPotentialAccident(Context context, AccidentInfo accidentInfo);

    public abstract void onGallevoSettingsConfigChanged(
            Context context, boolean hasBlockingSettings, boolean hasNonBlockingSettings);

    @Override
    public final void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra(SdkImpl.EXTRA_EVENT);
        if (event == null) {
            return;
        }
        Object info = intent.getSerializableExtra(SdkImpl.EXTRA_INFO);
        switch (event) {
            case SdkImpl.EVENT_DRIVE_START:
                onDriveStart(context, (DriveStartInfo) info);
                break;
            case SdkImpl.EVENT_DRIVE_RESUME:
                onDriveResume(context, (DriveResumeInfo) info);
                break;
            case SdkImpl.EVENT_DRIVE_END:
                onDriveEnd(context, (EstimatedDriveInfo) info);
                break;
            case SdkImpl.EVENT_DRIVE_ANALYZED:
                onDriveAnalyzed(context, (AnalyzedDriveInfo) info);
                break;
            case SdkImpl.EVENT_ACCIDENT:
                onAccident(context, (AccidentInfo) info);
                break;
            case SdkImpl.EVENT_POTENTIAL_ACCIDENT:
                onPotentialAccident(context, (AccidentInfo) info);
                break;
            case SdkImpl.EVENT_SETTINGS_CHANGED:
                onGallevoSettingsConfigChanged(context,
                        intent.getBooleanExtra(SdkImpl.EXTRA_HAS_BLOCKING_SETTINGS, false),
                        intent.getBooleanExtra(SdkImpl.EXTRA_HAS_NON_BLOCKING_SETTINGS, false));
                break;
            default:
                Logger2.error("GallevoBroadcastReceiver", "onReceive", "Unknown event %s", event);
        }
    }
}
