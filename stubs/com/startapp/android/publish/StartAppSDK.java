// Stand-in for the StartApp SDK entry point (com.startapp.android.publish): initialises nothing, contacts nothing.
package com.startapp.android.publish;

import android.content.Context;

public final class StartAppSDK {
    private StartAppSDK() {
    }

    public static void init(Context context, String devId, String appId, boolean returnAds) {
    }
}
