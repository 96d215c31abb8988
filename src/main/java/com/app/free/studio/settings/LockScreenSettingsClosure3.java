package com.app.free.studio.settings;

import android.net.Uri;
import android.os.Handler;

import com.app.free.studio.notifycation.SettingsObserver;

final class LockScreenSettingsClosure3 extends SettingsObserver {
	
	private LockScreenSettings owner;
	
	LockScreenSettingsClosure3(LockScreenSettings owner, Handler handler) {
		super(handler);
		this.owner = owner;
	}

	@Override
	public final void onChange(boolean selfChange, Uri uri) {
		owner.uiHandler.removeCallbacks(owner.refreshNotificationRunnable);
		owner.uiHandler.post(owner.refreshNotificationRunnable);
	}
	
	@Override
    public final void onChange(boolean selfChange) {
		owner.uiHandler.removeCallbacks(owner.refreshNotificationRunnable);
		owner.uiHandler.post(owner.refreshNotificationRunnable);
    }
}
