// Stand-in for the DriveKit SDK's diagnosis helper (outside code that can't be had here): reads the
// real permission state of the app for each permission the SDK needs, per Android version.
package com.melnebex.drivekit.core.utils

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

object DiagnosisHelper {

    fun hasFineLocationPermission(context: Context): Boolean =
        isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)

    /** Before Android 10 a location permission also covers the background. */
    fun hasBackgroundLocationApproved(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            hasFineLocationPermission(context)
        }

    fun getPermissionStatus(context: Context, permissionType: PermissionType): PermissionStatus =
        when (permissionType) {
            PermissionType.LOCATION ->
                status(hasFineLocationPermission(context) && hasBackgroundLocationApproved(context))
            PermissionType.ACTIVITY ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    status(isGranted(context, Manifest.permission.ACTIVITY_RECOGNITION))
                } else {
                    PermissionStatus.NOT_NEEDED
                }
            PermissionType.NEARBY ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    status(isGranted(context, Manifest.permission.BLUETOOTH_SCAN)
                            && isGranted(context, Manifest.permission.BLUETOOTH_CONNECT))
                } else {
                    PermissionStatus.NOT_NEEDED
                }
            PermissionType.NOTIFICATION -> {
                val permitted = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                        || isGranted(context, Manifest.permission.POST_NOTIFICATIONS)
                status(permitted && NotificationManagerCompat.from(context).areNotificationsEnabled())
            }
            PermissionType.AUTO_RESET ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    status(context.packageManager.isAutoRevokeWhitelisted())
                } else {
                    PermissionStatus.NOT_NEEDED
                }
            // Needed only by an app that declares full-screen intents; from Android 14 the user
            // may withdraw them.
            PermissionType.FULL_SCREEN_INTENT ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                    && declares(context, Manifest.permission.USE_FULL_SCREEN_INTENT)) {
                    val notificationManager = context.getSystemService(NotificationManager::class.java)
                    status(notificationManager != null && notificationManager.canUseFullScreenIntent())
                } else {
                    PermissionStatus.NOT_NEEDED
                }
        }

    private fun isGranted(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    private fun declares(context: Context, permission: String): Boolean {
        val packageInfo = context.packageManager.getPackageInfo(
            context.packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS.toLong()))
        return packageInfo.requestedPermissions?.contains(permission) == true
    }

    private fun status(valid: Boolean): PermissionStatus =
        if (valid) PermissionStatus.VALID else PermissionStatus.NOT_VALID
}
