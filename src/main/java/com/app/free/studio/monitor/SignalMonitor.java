/*
 * Subscribes to signal-strength changes through TelephonyManager and forwards each SignalStrength
 * to the listener. The listening flag makes repeated start and stop calls do nothing. stop also
 * clears the listener, so it must be set again before a restarted monitor reports anything.
 */
package com.app.free.studio.monitor;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

public final class SignalMonitor {
	private boolean listening = false;
	private PhoneStateListener phoneListener;
	private SignalListener listener;
	private TelephonyManager telephony;

	public SignalMonitor() {
		phoneListener = new PhoneStateListener() {
			@Override
			public void onSignalStrengthsChanged(SignalStrength strength) {
				if (listener != null) {
					listener.onStrength(strength);
				}
			}
		};
	}

	public final void start(Context context) {
		if (!listening) {
			telephony = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The TelephonyManager is kept so stop can unsubscribe the same listener and
			// getOperatorName can query it.
			telephony.listen(phoneListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			listening = true;
		}
	}

	public final void stop() {
		if (listening) {
			telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
			listener = null;
			listening = false;
		}
	}

	public final String getOperatorName() {
		if (telephony != null)
			return telephony.getNetworkOperatorName();
		// Before the first start there is no TelephonyManager, so an empty string is returned.
		return "";
	}

	public final void setListener(SignalListener listener) {
		this.listener = listener;
	}

	public interface SignalListener {
		public void onStrength(SignalStrength strength);
	}
}
