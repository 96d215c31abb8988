/*
 * Base for observers notified when accessibility is switched on or off or the list of enabled
 * services changes; subclasses supply onChange.
 */
package com.app.free.studio.notifycation;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;

public abstract class SettingsObserver extends ContentObserver {

    public SettingsObserver(Handler handler) {
        super(handler);
    }

    /**
     * Registers this one observer for both settings URIs, without descendants; unregisterObserver
     * removes both registrations at once.
     */
    public final void registerObserver(ContentResolver resolver) {
        resolver.registerContentObserver(
                android.provider.Settings.Secure.getUriFor(android.provider.Settings.Secure.ACCESSIBILITY_ENABLED),
                false, this);
        resolver.registerContentObserver(
                android.provider.Settings.Secure.getUriFor(android.provider.Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES),
                false, this);
    }

    public final void unregisterObserver(ContentResolver resolver) {
        resolver.unregisterContentObserver(this);
    }



}
