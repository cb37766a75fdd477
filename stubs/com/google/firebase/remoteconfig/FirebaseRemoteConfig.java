// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (outside code that can't be had here):
// the Remote Config server can't be reached, so the active values are the XML defaults the app
// hands to setDefaultsAsync; a fetch brings nothing new. Its tasks are real play-services tasks.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final List<ConfigUpdateListener> updateListeners = new CopyOnWriteArrayList<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        synchronized (this) {
            this.settings = settings;
        }
        return Tasks.forResult(null);
    }

    /**
     * Replaces the defaults with the entries of a defaults XML resource:
     * {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed;
        try {
            XmlResourceParser parser = FirebaseApp.getApplicationContext().getResources().getXml(resourceId);
            try {
                parsed = parseDefaults(parser);
            } finally {
                parser.close();
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(parsed);
        }
        return Tasks.forResult(null);
    }

    /**
     * Fetching can't reach the server, so nothing new is activated: the task succeeds with false
     * and the defaults stay active.
     */
    public Task<Boolean> fetchAndActivate() {
        return activate();
    }

    /**
     * Activates the values fetched since the last activation. No fetch ever brings values here,
     * so there is nothing to activate: false.
     */
    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }

    /**
     * Kept for real-time updates; the update stream is served by the Remote Config server, which
     * can't be reached here, so no update ever arrives for them.
     */
    public void addOnConfigUpdateListener(ConfigUpdateListener listener) {
        updateListeners.add(listener);
    }

    /** The active value of a key, "" when there is none. */
    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }

    private static Map<String, String> parseDefaults(XmlResourceParser parser) throws XmlPullParserException, IOException {
        Map<String, String> values = new HashMap<>();
        String key = null;
        String value = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("entry".equals(name)) {
                    key = null;
                    value = null;
                } else if ("key".equals(name)) {
                    key = parser.nextText().trim();
                } else if ("value".equals(name)) {
                    value = parser.nextText();
                }
            } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName()) && key != null) {
                values.put(key, value != null ? value : "");
            }
        }
        return values;
    }
}
