// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (outside code that can't be had here):
// FCM's servers can't be reached, so this install's token is a random UUID made on first use and
// kept in the app's SharedPreferences. Its task is a real play-services task.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {

    private static final String PREFS = "com.google.firebase.messaging.standin";
    private static final String KEY_TOKEN = "token";

    private static FirebaseMessaging instance;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        try {
            return Tasks.forResult(installToken());
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    private synchronized String installToken() {
        SharedPreferences prefs = FirebaseApp.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }
}
