/*
 * Checks whether an accessibility service is enabled, and opens the system screens where the user
 * enables it or grants notification access, each with a slide-in transition.
 */
package com.app.free.studio.notifycation;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import com.app.free.studio.firefly.locker.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class NotificationAccess {

    private static final Intent accessibilityIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
    private static final Intent notificationIntent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
    private static TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

    /**
     * Splits the secure ENABLED_ACCESSIBILITY_SERVICES setting on colons and unflattens each part
     * into a ComponentName, skipping parts that do not parse. Example: "a/.X:b/.Y" yields two
     * components, and cn matches when it equals one of them. A null setting means none are
     * enabled, so the result is false.
     */
    public static boolean isEnabled(ComponentName cn, Context context) {
        String flat = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

        Set<ComponentName> enabledServices;

        if (flat == null) {
            enabledServices = Collections.emptySet();
        } else {
            enabledServices = new HashSet<ComponentName>();
            colonSplitter.setString(flat);


            for(CharSequence componentNameString: colonSplitter) {
                ComponentName enabledService = ComponentName.unflattenFromString(componentNameString.toString());
                if (enabledService != null) {
                    enabledServices.add(enabledService);
                }
            }
        }

        return enabledServices != null && enabledServices.contains(cn);
    }

    /**
     * Opens the system accessibility settings, then replaces the transition with the app's push
     * animations.
     */
    public static void openAccessibilitySettings(Activity activity) {
        activity.startActivity(accessibilityIntent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void openNotificationSettings(Activity activity) {
        activity.startActivity(notificationIntent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

}
