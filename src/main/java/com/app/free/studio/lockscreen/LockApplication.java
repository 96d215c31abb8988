/*
 * Application class that enables the widget provider at startup and loads the AsyncTask class
 * eagerly, ignoring any failure. getTracker lazily creates one analytics tracker for each
 * TrackerId, all with the same property id, and caches it in a map. trackScreen uses the app
 * tracker to send a screen view.
 */
package com.app.free.studio.lockscreen;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class LockApplication extends Application {
    private HashMap<TrackerId, Tracker> trackers = new HashMap<TrackerId, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        LockScreenUtils.enableWidgetProvider(this);
        try { Class.forName("android.os.AsyncTask"); } catch (Throwable ignore) {}
    }

    public enum TrackerId {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Synchronized, so concurrent callers cannot create two trackers for the same id.
     */
    public final synchronized Tracker getTracker(TrackerId trackerId) {
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            analytics.getLogger().setLogLevel(0);
            
            Tracker tracker = analytics.newTracker("UA-XXXXXXXX-X");
            tracker.enableAdvertisingIdCollection(true);

            trackers.put(trackerId, tracker);

        }
        return trackers.get(trackerId);
    }

    public static void trackScreen(Activity activity, String screenName) {
        // Requires the activity's Application to be a LockApplication; otherwise the cast throws.
        Tracker tracker = ((LockApplication) activity.getApplication()).getTracker(LockApplication.TrackerId.APP_TRACKER);
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
