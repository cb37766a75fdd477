/*
 * Stores values in EncryptedSharedPreferences, which is created when the object is first accessed
 * and uses an AES-256 GCM master key. If creation throws, a flag is saved in the plain DriveKit
 * preferences, the encrypted file is deleted, a logged-in session is reset, and preferences stays
 * null; because the flag persists, creation is never tried again. getString and getList then fall
 * back to the plain preferences, while getAll returns null and remove does nothing.
 */
package com.melnebex.drivekit.core

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.google.gson.Gson
import java.lang.reflect.Type

internal object EncryptedPrefs {
    /**
     * The persisted error flag skips creation on every later start.
     */
    val preferences: SharedPreferences? = if (!DriveKitSharedPreferencesUtils.getBoolean("DriveKitEncryptedPreferencesError", false)) {
        try {
            createEncryptedPreferences()
        } catch (exception: Exception) {
            DriveKitSharedPreferencesUtils.setBoolean("DriveKitEncryptedPreferencesError", true)
            try {
                deletePreferences(DriveKit.applicationContext)
            } catch (deleteException: Exception) {
                // The preferences could not be deleted, nothing more to do
            }
            // Resets the session, because values it relied on in the encrypted store are gone.
            if (SessionHelper.isLoggedIn()) { SessionHelper.resetOnMainThread() }
            null
        }
    } else null

    fun createEncryptedPreferences(): SharedPreferences {
        val masterKey = MasterKey.Builder(DriveKit.applicationContext).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
        return EncryptedSharedPreferences.create(
            DriveKit.applicationContext,
            "DriveKitEncryptedPreferences",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    fun getString(key: String): String? {
        // Also falls back to plain preferences when the encrypted store lacks the key or holds
        // null.
        return preferences?.getString(key, null) ?: DriveKitSharedPreferencesUtils.getString(key)
    }

    fun hasEncryptionError(): Boolean {
        return DriveKitSharedPreferencesUtils.getBoolean("DriveKitEncryptedPreferencesError", false)
    }

    fun deletePreferences(context: Context) {
        context.deleteSharedPreferences("DriveKitEncryptedPreferences")
    }

    fun getAll(): MutableMap<String, *>? = preferences?.all

    fun remove(key: String) {
        // commit writes synchronously, before the call returns.
        preferences?.edit()?.remove(key)?.commit()
    }

    fun getList(key: String): List<*> {
        return if (preferences != null) {
            val value = preferences.getString(key, null)
            if (value != null) {
                try {
                    // Parsed as an untyped list, so Gson turns JSON numbers into Double; malformed
                    // JSON yields an empty list.
                    val list: List<*> = Gson().fromJson(value, List::class.java as Type)
                    list
                } catch (exception: Exception) {
                    listOf<Any>()
                }
            } else {
                listOf<Any>()
            }
        } else {
            DriveKitSharedPreferencesUtils.getSerializableList(key, List::class.java)
        }

    }

}
