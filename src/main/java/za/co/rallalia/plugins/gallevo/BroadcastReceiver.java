package za.co.rallalia.plugins.gallevo;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.gallevo.sdk.AccidentInfo;
import com.gallevo.sdk.AnalyzedDriveInfo;
import com.gallevo.sdk.DriveResumeInfo;
import com.gallevo.sdk.DriveStartInfo;
import com.gallevo.sdk.EstimatedDriveInfo;
import com.gallevo.sdk.GallevoBroadcastReceiver;

/**
 * Subclass of GallevoBroadcastReceiver that forwards SDK callbacks to GallevoManager.
 */
public class BroadcastReceiver extends GallevoBroadcastReceiver {

  /**
   * Log tag for every callback below. Each callback logs, then hands its context and info object
   * unchanged to the matching static GallevoManager method.
   */
  private static final String TAG = "NovaBootReceiver";

  @Override
  public void onDriveStart(Context context, DriveStartInfo driveStartInfo) {
    Log.d(TAG, "CallBack From SDK: Drive Start");
    GallevoManager.onDriveStart(context, driveStartInfo);
  }

  @Override
  public void onDriveResume(Context context, DriveResumeInfo driveResumeInfo) {
    Log.d(TAG, "CallBack From SDK: Drive Resumed");
    GallevoManager.onDriveResume(context, driveResumeInfo);
  }

  @Override
  public void onDriveEnd(Context context, EstimatedDriveInfo drive) {
    Log.d(TAG, "CallBack From SDK: Drive End");
    GallevoManager.onDriveEnd(context, drive);
  }

  @Override
  public void onDriveAnalyzed(Context context, AnalyzedDriveInfo analyzedDriveInfo) {
    Log.d(TAG, "CallBack From SDK: Drive Analyzed");
    GallevoManager.onDriveAnalyzed(context, analyzedDriveInfo);
  }

  @Override
  public void onAccident(Context context, AccidentInfo accidentInfo) {
    Log.d(TAG, "CallBack From SDK: Accident Detected");
    GallevoManager.onAccident(context, accidentInfo);
  }

  @Override
  public void onPotentialAccident(Context context, AccidentInfo accidentInfo) {
    Log.d(TAG, "CallBack From SDK: Potential Accident Detected");
    GallevoManager.onPotentialAccident(context, accidentInfo);
  }

  @Override
  public void onGallevoSettingsConfigChanged(
          Context context, boolean hasBlockingSettings, boolean hasNonBlockingSettings) {
    Log.d(TAG, "CallBack From SDK: GallevoSettingsChanged: " + hasBlockingSettings + ": " + hasNonBlockingSettings);
    // Both flags are stored before the check runs. apply() updates the in-memory preferences at
    // once and writes to disk later, so checkGallevoSettings reading the same default preferences
    // already sees the new values. Readers must use these exact keys.
    PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putBoolean("SETTING_ERRORS", hasBlockingSettings)
            .putBoolean("SETTING_WARNINGS", hasNonBlockingSettings)
            .apply();
    GallevoManager.checkGallevoSettings(context);
  }
}
