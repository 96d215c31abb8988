/*
 * A translucent, title-less activity that can appear over the lock screen, binds to
 * KeyguardService and registers itself as the lock controller's dismiss listener, so onDismiss
 * finishes it. It also finishes if the service disconnects before onDestroy, and it unbinds once
 * destroyed.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.WindowManager;

import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.KeyguardService.LocalBinder;
import com.app.free.studio.lockscreen.KeyguardListener.CloseCallback;

public class TextSettings extends Activity implements CloseCallback{
	
	/**
	 * Set in onDestroy so a later disconnect does not call finish a second time.
	 */
	private boolean destroyed = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate so the window is built with it.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
		try {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
					  WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			bindService(new Intent(this, KeyguardService.class), serviceConnection, BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final void onDismiss() {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		try {
			unbindService(serviceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	  private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceDisconnected(ComponentName name) {
			if (!destroyed) {
				finish();
			}
		}
		
		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			// Only the service's local binder can be cast; any other binder is ignored and no
			// dismiss listener is set.
			if (service instanceof LocalBinder) {
				LocalBinder binder = (LocalBinder) service;
				KeyguardService keyguardService = binder.getService();
				keyguardService.getLockController().setDismissListener(TextSettings.this);
			}
		}
	};
}
