// Stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics): makes trackers that send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Logger logger = new Logger();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Logger getLogger() {
        return this.logger;
    }

    /**
     * Ignores the tracking id, unlike the library, whose tracker uses it.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
