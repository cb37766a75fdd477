// Stand-in for Firebase Cloud Messaging's RemoteMessage (outside code that can't be had here): a
// data message read from the extras of the intent that delivered it.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    static final String EXTRA_FROM = "from";

    private final Map<String, String> data;
    private final String from;

    RemoteMessage(Bundle extras) {
        Map<String, String> values = new HashMap<>();
        String sender = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (!(value instanceof String)) {
                    continue;
                }
                if (EXTRA_FROM.equals(key)) {
                    sender = (String) value;
                } else {
                    values.put(key, (String) value);
                }
            }
        }
        this.data = Collections.unmodifiableMap(values);
        this.from = sender;
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getFrom() {
        return from;
    }
}
