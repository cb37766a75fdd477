// Stand-in for the Gallevo SDK's GallevoNotificationContainer (outside code that can't be had
// here): a notification and the id to show it under.
package com.gallevo.sdk;

import android.app.Notification;

public class GallevoNotificationContainer {
    private final int id;
    private final Notification notification;

    public GallevoNotificationContainer(int id, Notification notification) {
        this.id = id;
        this.notification = notification;
    }

    public int getId() {
        return id;
    }

    public Notification getNotification() {
        return notification;
    }
}
