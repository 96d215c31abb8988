// Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics): only AppViewBuilder, building an empty hit.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {
    public static class AppViewBuilder {
        public Map<String, String> build() {
            return new HashMap<String, String>();
        }
    }
}
