// Stand-in for Huawei Location Kit's ActivityIdentificationResponse (outside code that can't be
// had here): the activities the HMS core recognized, carried in an intent under EXTRA_RESPONSE.
package com.huawei.hms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityIdentificationResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The intent extra holding a response; a sender puts one in with putExtra(EXTRA_RESPONSE, response). */
    public static final String EXTRA_RESPONSE = "com.huawei.hms.location.ACTIVITY_IDENTIFICATION_RESPONSE";

    private final ArrayList<ActivityIdentificationData> activityIdentificationDatas;
    private final long elapsedTimeFromReboot;

    public ActivityIdentificationResponse(List<ActivityIdentificationData> activityIdentificationDatas, long elapsedTimeFromReboot) {
        this.activityIdentificationDatas = new ArrayList<>(activityIdentificationDatas);
        this.elapsedTimeFromReboot = elapsedTimeFromReboot;
    }

    public static boolean containDataFromIntent(Intent intent) {
        return intent != null && intent.getSerializableExtra(EXTRA_RESPONSE) instanceof ActivityIdentificationResponse;
    }

    /** The response in the intent, or null when it holds none. */
    public static ActivityIdentificationResponse getDataFromIntent(Intent intent) {
        return containDataFromIntent(intent) ? (ActivityIdentificationResponse) intent.getSerializableExtra(EXTRA_RESPONSE) : null;
    }

    public List<ActivityIdentificationData> getActivityIdentificationDatas() {
        return new ArrayList<>(activityIdentificationDatas);
    }

    public long getElapsedTimeFromReboot() {
        return elapsedTimeFromReboot;
    }
}
