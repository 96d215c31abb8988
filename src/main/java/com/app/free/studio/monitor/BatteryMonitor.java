/*
 * Registers a receiver for battery-changed broadcasts and passes status and level to an optional
 * listener. The registered flag makes repeated register or unregister calls do nothing. unregister
 * logs any exception from unregisterReceiver, so it should get the same Context as register.
 */
package com.app.free.studio.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class BatteryMonitor {
	private boolean registered = false;

	private BatteryListener listener;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// Missing extras read as 0, and level is forwarded as read, not scaled to a
				// percentage.
				int status = intent.getIntExtra("status", 0);
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 0);
				if (BatteryMonitor.this.listener != null) {
					listener.onBatteryChanged(status, level);
				}
			}
		}
	};

	public final void register(Context context) {
		if (!registered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_BATTERY_CHANGED);
			context.registerReceiver(receiver, filter);
			registered = true;
		}
	}

	public final void unregister(Context context) {
		if (registered) {
			try {
			context.unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			registered = false;
		}
	}

	public final void setListener(BatteryListener listener) {
		this.listener = listener;
	}

	public interface BatteryListener {
		public void onBatteryChanged(int status, int level);
	}
}
