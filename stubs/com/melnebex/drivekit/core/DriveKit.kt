// Stand-in for the DriveKit SDK's core entry point (outside code that can't be had here): keeps the
// API key, user id and installation id in its own preferences, keeps the listeners the app adds and
// calls them, and turns on DriveKitLog's file logging.
package com.melnebex.drivekit.core

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.melnebex.drivekit.core.deviceconfiguration.DKDeviceConfigurationListener
import com.melnebex.drivekit.core.networking.DriveKitListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

object DriveKit {

    private const val PREFS_NAME = "drivekit_core"
    private const val KEY_API_KEY = "api_key"
    private const val KEY_USER_ID = "user_id"
    private const val KEY_INSTALLATION_ID = "installation_id"
    private const val LOG_FOLDER = "DriveKit"
    private const val TAG = "DriveKit Core"

    private var context: Context? = null
    private var installation: String? = null

    private val driveKitListeners = CopyOnWriteArrayList<DriveKitListener>()
    internal val deviceConfigurationListeners = CopyOnWriteArrayList<DKDeviceConfigurationListener>()

    /** The API key and user id that onConnected was last given for, so one pair is announced once. */
    private var connectedAs: Pair<String, String>? = null

    val applicationContext: Context
        get() = context ?: throw IllegalStateException("DriveKit is not initialized")

    /** Runs the SDK's background work, such as DriveKitLog's file writer. */
    val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @JvmStatic
    val installationId: String
        get() = installation ?: throw IllegalStateException("DriveKit is not initialized")

    /**
     * Starts the SDK for this application and reads back the saved key, user id and installation
     * id. Listeners added for another application instance (an earlier start) are dropped.
     */
    @JvmStatic
    fun initialize(application: Application) {
        synchronized(this) {
            if (context !== application) {
                driveKitListeners.clear()
                deviceConfigurationListeners.clear()
            }
            context = application
            val prefs = prefs()
            installation = prefs.getString(KEY_INSTALLATION_ID, null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_INSTALLATION_ID, it).apply() }
            connectedAs = savedPair()
        }
        DriveKitLog.enableLogging(LOG_FOLDER)
        DriveKitLog.i(TAG, "DriveKit initialized, installation id $installation")
    }

    @JvmStatic
    fun getConfig(): DriveKitConfiguration {
        val prefs = prefs()
        return DriveKitConfiguration(prefs.getString(KEY_API_KEY, null), prefs.getString(KEY_USER_ID, null))
    }

    @JvmStatic
    fun setApiKey(key: String) {
        prefs().edit().putString(KEY_API_KEY, key).apply()
        announceConnected()
    }

    @JvmStatic
    fun setUserId(userId: String) {
        prefs().edit().putString(KEY_USER_ID, userId).apply()
        announceConnected()
    }

    @JvmStatic
    fun addDeviceConfigurationListener(listener: DKDeviceConfigurationListener) {
        deviceConfigurationListeners.addIfAbsent(listener)
    }

    /** A listener added while the SDK is already connected is told so at once. */
    @JvmStatic
    fun addDriveKitListener(listener: DriveKitListener) {
        if (driveKitListeners.addIfAbsent(listener) && connectedAs != null) {
            listener.onConnected()
        }
    }

    /** Calls onConnected on every listener when a new complete key and user id pair is set. */
    private fun announceConnected() {
        val pair = synchronized(this) {
            val current = savedPair()
            if (current == null || current == connectedAs) return
            connectedAs = current
            current
        }
        DriveKitLog.i(TAG, "Connected as user ${pair.second}")
        driveKitListeners.forEach { it.onConnected() }
    }

    private fun savedPair(): Pair<String, String>? {
        val config = getConfig()
        val apiKey = config.apiKey ?: return null
        val userId = config.userId ?: return null
        return Pair(apiKey, userId)
    }

    private fun prefs(): SharedPreferences =
        applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
