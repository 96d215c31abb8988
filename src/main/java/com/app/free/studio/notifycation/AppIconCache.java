/*
 * Keeps application icons by package name so repeated notifications from one app reuse the icon
 * instead of asking the PackageManager each time. One process-wide instance is created lazily by
 * getInstance.
 */
package com.app.free.studio.notifycation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;

import com.app.free.studio.libs.WeakLruCache;

public final class AppIconCache {

    private static AppIconCache instance = null;
    private WeakLruCache<String, Drawable> iconCache = null;

    private AppIconCache() {
        iconCache = new WeakLruCache<String, Drawable>(5);
    }

    public static AppIconCache getInstance() {
        if (instance == null) {
            instance = new AppIconCache();
        }
        return instance;
    }

    /**
     * A cache hit returns the stored Drawable; on a miss the icon is loaded and stored only if it
     * is non-null. An unknown package or any other failure returns null and caches nothing, so the
     * next call tries again.
     */
    public Drawable getAppIcon(Context context, String packageName) {
        Drawable result = null;
        if (iconCache.get(packageName) != null) {
            result = iconCache.get(packageName);
        } else {
            try {
                PackageManager manager = context.getPackageManager();
                ApplicationInfo info = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                result = manager.getApplicationIcon(info);
                if (result != null) {
                    iconCache.put(packageName, result);
                }
            } catch (NameNotFoundException e) {
                result = null;
            } catch (Exception exception) {
                exception.printStackTrace();
                result = null;
            }
        }
        return result;
    }
}
