/*
 * Callback that receives each parsed notification with a non-empty title.
 */
package com.app.free.studio.notifycation;

public interface NotificationListener {
    public void onNotificationPosted(NotificationItem notification);
}
