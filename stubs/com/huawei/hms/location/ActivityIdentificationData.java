// Stand-in for Huawei Location Kit's ActivityIdentificationData (outside code that can't be had
// here): one recognized activity type and its possibility (0-100).
package com.huawei.hms.location;

import java.io.Serializable;

public class ActivityIdentificationData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int identificationActivity;
    private final int possibility;

    public ActivityIdentificationData(int identificationActivity, int possibility) {
        this.identificationActivity = identificationActivity;
        this.possibility = possibility;
    }

    public int getIdentificationActivity() {
        return identificationActivity;
    }

    public int getPossibility() {
        return possibility;
    }
}
