// Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics): sends nothing anywhere.
package com.google.android.gms.analytics;

import java.util.Map;

public final class Tracker {
    private String screenName;

    Tracker() {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
    }
}
