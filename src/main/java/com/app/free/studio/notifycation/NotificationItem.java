/*
 * Plain holder for one parsed notification, filled by NotificationService and passed to listeners;
 * any field may be null.
 */
package com.app.free.studio.notifycation;

import android.app.PendingIntent;
import android.graphics.drawable.Drawable;

public final class NotificationItem {
    public CharSequence text;
    public CharSequence time;
    public CharSequence subtitle;
    public CharSequence title;
    public Drawable icon;
    public PendingIntent contentIntent;

}
