/*
 * Long-running service that decides when to show or hide the lock screen through a
 * KeyguardListener. onCreate gathers system services and reads preferences. It then registers a
 * ScreenReceiver for screen, user-present, call-state and alarm broadcasts, and looks up the
 * foreground APIs by reflection. onStartCommand reacts to the extras sent by BootCmdReceiver and
 * other callers. A repeating alarm to BootCmdReceiver, started on screen-on, recreates the service
 * if it is gone. onCreate must run first because onStartCommand and the receiver rely on the
 * managers and lockController it sets. The receiver, the polling threads and the main handler
 * share lockRequested, pendingLock and the wake lock.
 */
package com.app.free.studio.lockscreen;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.libs.Native;
import com.app.free.studio.libs.SystemHelper;
import com.app.free.studio.settings.LockScreenSettings;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class KeyguardService extends Service {
	/**
	 * Created in onCreate and used for every show, unlock and visibility change.
	 */
	KeyguardListener                lockController;
	private boolean                 newNotifyEnabled;
	private boolean         	    useAltLockView;
	private boolean                 hasStudioLib;
	private TelephonyManager        telephonyManager;
	private int                     screenOffDelay;
	private int                     widgetId;
	private MediaPlayer             mediaPlayer;
	private KeyguardManager.KeyguardLock keyguardLock;
	private NotificationManager     notificationManager;
	ActivityManager                 activityManager;
	private boolean                 isLollipopOrLater;
	/**
	 * Static so BootCmdReceiver can query it without a binding. It is true from onCreate until
	 * onDestroy begins.
	 */
	private static boolean          running  =         false;
	/**
	 * Set through markPendingLock, and consumed on the next call-state change that reports the
	 * call as idle.
	 */
	private boolean                 pendingLock;
	private AppWidgetHost           appWidgetHost =    null;
	private AppWidgetHostView       widgetView =       null;
	private PowerManager.WakeLock   wakeLock;
	private PowerManager            powerManager;
	private ScreenReceiver          screenReceiver;
	/**
	 * Assigned in onCreate only under the signature condition, and only when the new notification
	 * mode is off. While it is null, alarm scheduling and cancellation are skipped.
	 */
	AlarmManager                    alarmManager =     null;
	private PendingIntent           alarmIntent;
	/**
	 * Replaced in onCreate: 60000 ms with high priority, otherwise 5000 ms. This is the repeat
	 * interval of the restart alarm.
	 */
	private int                     checkIntervalMs =  10000;
	private static KeyguardService  instance =         null;
	@SuppressWarnings("rawtypes")
	private static final Class[] startForegroundParamTypes = new Class[] {int.class, Notification.class};
	@SuppressWarnings("rawtypes")
	private static final Class[] stopForegroundParamTypes = new Class[] {boolean.class};
	@SuppressWarnings("rawtypes")
	private static final Class[] booleanParamTypes = new Class[] {boolean.class};
	private Method startForegroundMethod;
	private Method stopForegroundMethod;
	private Method setForegroundMethod;
	/**
	 * Argument arrays reused on each reflective call instead of being allocated per call.
	 */
	private Object[] singleArgs = new Object[1];
	private Object[] twoArgs = new Object[2];
	private Object[] boolArgs = new Object[1];
	Handler handler = new Handler();
	ArrayList<String> allowedApps = new ArrayList<String>();
	/**
	 * Ends the polling loops once true. It is set by those threads, the screen-off runnable and
	 * the receiver's fallback branch.
	 */
	boolean lockRequested;

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}

	public final class LocalBinder extends Binder {
		private KeyguardService service = KeyguardService.this;

		public final KeyguardService getService() {
			return service;
		}
	}

	public static KeyguardService getInstance() {
		return instance;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent arrives when the system recreates this START_STICKY service; the final
		// else branch handles that case.
		if (intent != null) {
			// A preview request passes forced = true, so the lock appears even when the lock
			// screen is disabled, though still not during a call.
			if (intent.hasExtra("extra_lock") || intent.hasExtra("extra_preview")) {
				lockIfIdle(intent.hasExtra("extra_preview"));
				if (intent.hasExtra("extra_lock") && LockScreenUtils.isHighPriorityEnabled(KeyguardService.this))
					enterForeground();
			} else if (intent.hasExtra("extra_rechek_lock")) {
				// Recheck from the alarm: lock only if enabled, no call is active and the screen
				// is off.
				if (LockScreenUtils.isScreenEnabled(this)) {
					if (LockScreenUtils.isHighPriorityEnabled(this))
						enterForeground();

					if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE && !powerManager.isScreenOn()) {
						lockController.showLockScreen(this);
					}
				}
			} else if (!newNotifyEnabled) {
				// The FOREGROUND and BACKGROUND actions, and the high-priority fallback, are
				// handled only in the old notification mode.
				if ("com.app.free.studio.FOREGROUND".equals(intent.getAction())) {
					enterForeground();
				} else if ("com.app.free.studio.BACKGROUND".equals(intent.getAction())) {
					stopForegroundCompat(R.string.app_name);
				} else if (LockScreenUtils.isHighPriorityEnabled(this)) {
					enterForeground();
				}
			}
		} else if (!hasStudioLib || LockScreenUtils.getSignatureHash(this).startsWith(Native.getRealTime())) {
			if (LockScreenUtils.isScreenEnabled(this)) {
				if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE && !powerManager.isScreenOn()) {
					lockController.showLockScreen(this);
				}
			}
		}
		return Service.START_STICKY;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		// Published for getInstance callers before the rest of setup completes.
		instance = this;

		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		lockController = new KeyguardListener(this);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		running = true;

		// Build.VERSION.SDK is the API level as a string, so a value above 20 means API 21 or
		// later.
		isLollipopOrLater = Integer.valueOf(Build.VERSION.SDK) > 20;
		newNotifyEnabled = LockScreenUtils.getBooleanPref(this, "kek_new_notify", false);

		// The keyguard lock is created only on API 14+. Elsewhere it stays null, and the
		// USER_PRESENT handler and onDestroy skip it.
		if (Integer.valueOf(Build.VERSION.SDK) >= 14)
			keyguardLock = keyguardManager.newKeyguardLock("keygurad_lock");

		screenReceiver = new ScreenReceiver();

		final IntentFilter intentFilter = new IntentFilter();

		intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);

		// The alarm actions are a comma-separated list. A failure here is only logged, and
		// registration goes ahead with the actions added so far.
		try {
			String actions[] = LockScreenUtils.alarmAlertActions.split(",");

			for (String act : actions)
				intentFilter.addAction(act);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}

		// The done and dismiss alarm actions are registered only on API 21 and later.
		if (isLollipopOrLater) {
			try {
				String actions[] = LockScreenUtils.alarmDoneActions.split(",");

				for (String act : actions)
					intentFilter.addAction(act);

				actions = LockScreenUtils.alarmDismissActions.split(",");

				for (String act : actions)
					intentFilter.addAction(act);
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
		}

		// Unregistered in onDestroy.
		registerReceiver(screenReceiver, intentFilter);

		widgetId = LockScreenUtils.getIntPref(KeyguardService.this, "key_widget_id", 0);

		// The custom action makes BootCmdReceiver take its non-boot branch, which restarts the
		// service with a recheck extra when the service is not running.
		Intent bootCmdReceiver = new Intent(getApplicationContext(), BootCmdReceiver.class);
		bootCmdReceiver.setAction("com.app.free.studio.lockscreen.lock");

		checkIntervalMs = LockScreenUtils.isHighPriorityEnabled(this)?60000:5000;

		hasStudioLib = new File("/data/data/" + getPackageName() + "/lib/libstudio.so").exists();

		// Same condition as the null-intent branch of onStartCommand. When it fails, alarmManager
		// stays null and no restart alarm is ever set.
		if ((!hasStudioLib || LockScreenUtils.getSignatureHash(this).startsWith(Native.getRealTime())) && !newNotifyEnabled)
			alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// FLAG_CANCEL_CURRENT replaces any earlier pending intent for this broadcast, so the alarm
		// uses the one created here.
		alarmIntent = PendingIntent.getBroadcast(KeyguardService.this, 0, bootCmdReceiver, PendingIntent.FLAG_CANCEL_CURRENT);

		useAltLockView = LockScreenUtils.isNotChinaCarrier(this);
		
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Prefers startForeground and stopForeground. If either is missing, it falls back to
		// setForeground. The new notification mode enters the foreground right away with the
		// settings notification.
		try {
			startForegroundMethod = getClass().getMethod("startForeground", startForegroundParamTypes);
			stopForegroundMethod = getClass().getMethod("stopForeground", stopForegroundParamTypes);
			if (newNotifyEnabled)
				enterForegroundAlt();
		} catch (NoSuchMethodException ignored) {
			stopForegroundMethod = null;
			startForegroundMethod = null;
			try {
				setForegroundMethod = getClass().getMethod("setForeground", booleanParamTypes);
				if (newNotifyEnabled)
					enterForegroundAlt();
			} catch (NoSuchMethodException ee) {
				ee.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// One try block covers every step, so an exception in any step skips the remaining cleanup
		// and is only logged.
		try {
			running = false;
			stopForegroundCompat(R.string.app_name);
			unregisterReceiver(screenReceiver);
			handler.removeCallbacksAndMessages(null);
			releaseWakeLock();

			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}

			if (appWidgetHost != null)
				appWidgetHost.stopListening();
			if (keyguardLock != null)
				keyguardLock.reenableKeyguard();
			// While the lock screen is enabled, the service starts itself again. Otherwise it
			// cancels the restart alarm.
			if (LockScreenUtils.isScreenEnabled(this)) {
				Intent intent = new Intent();
				intent.setClass(this, KeyguardService.class);
				startService(intent);
			} else if (alarmManager != null)
				alarmManager.cancel(alarmIntent);
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}

	private void invokeMethod(Method method, Object[] args) {
		try {
			method.invoke(this, args);
		} catch (InvocationTargetException e) {
			Log.w("ApiDemos", "Unable to invoke method", e);
		} catch (IllegalAccessException e) {
			Log.w("ApiDemos", "Unable to invoke method", e);
		}
	}

	private void enterForeground() {
		startForegroundCompat(R.string.app_name, LockScreenUtils.buildStatusNotification(this));
	}
	
	private void enterForegroundAlt() {
		startForegroundCompat(R.string.app_name, LockScreenUtils.buildAppSettingsNotification(this));
	}

	/**
	 * Both branches use R.string.app_name as the notification id, whatever id is passed, so
	 * stopForegroundCompat removes the same notification.
	 */
	private void startForegroundCompat(int id, Notification notification) {
		if (startForegroundMethod != null) {
			twoArgs[0] = R.string.app_name;
			twoArgs[1] = notification;
			invokeMethod(startForegroundMethod, twoArgs);
		} else {
			// Fallback: mark the service as foreground, then post the notification directly
			// through the NotificationManager.
			singleArgs[0] = true;
			invokeMethod(setForegroundMethod, singleArgs);
			notificationManager.notify(R.string.app_name, notification);
		}
	}

	/**
	 * Passing true to stopForeground also removes the notification. The fallback cancels it
	 * explicitly before clearing the foreground flag.
	 */
	private void stopForegroundCompat(int id) {
		if (stopForegroundMethod != null) {
			boolArgs[0] = Boolean.TRUE;
			invokeMethod(stopForegroundMethod, boolArgs);
		} else {
			notificationManager.cancel(R.string.app_name);
			singleArgs[0] = false;
			invokeMethod(setForegroundMethod, singleArgs);
		}
	}

	public static boolean isRunning() {
		return running;
	}

	/**
	 * ringIndex is 1-based into LockScreenSettings.ringSounds. Any previous player is released
	 * first.
	 */
	public final void playRingtone(int ringIndex) {
		if (mediaPlayer != null)
			mediaPlayer.release();

		// Values above the array length select the stored ringtone URI, which defaults to the
		// system notification sound. For example, with five sounds, 3 plays ringSounds[2] and 6
		// plays the URI.
		if (ringIndex > LockScreenSettings.ringSounds.length) {
			mediaPlayer = MediaPlayer.create(this, Uri.parse(LockScreenUtils.getStringPref(this, "key_ring_uri", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString())));
		} else {
			mediaPlayer = MediaPlayer.create(this, LockScreenSettings.ringSounds[ringIndex - 1]);
		}
	}

	/**
	 * Any exception is swallowed, including when MediaPlayer.create returned null.
	 */
	public final void startPlayback() {
		try {
			mediaPlayer.start();
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
	}

	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
	}

	public final void markPendingLock(boolean pendingLock) {
		this.pendingLock = pendingLock;
	}

	public final void showLock() {
		lockController.showLockScreen(this);
	}

	public final AppWidgetHost getWidgetHost() {
		// Lazily creates the widget host with host id 2048 and starts listening. onDestroy stops
		// it.
		if (appWidgetHost == null) {
			appWidgetHost = new AppWidgetHost(getApplicationContext(), 2048);
			appWidgetHost.startListening();
		}
		return appWidgetHost;
	}

	public final KeyguardListener getLockController() {
		return lockController;
	}

	public final AppWidgetHostView createWidgetView(int widgetId) {
		// A widget id of 0 means no widget, and null is returned.
		if (widgetId != 0) {
			try {
				if (appWidgetHost == null) {
					appWidgetHost = new AppWidgetHost(getApplicationContext(), 2048);
					appWidgetHost.startListening();
				}

				// The cached view is reused only for the same id. The widgetId field starts from
				// the stored preference, so the first call still builds a view because widgetView
				// is null.
				if (widgetView != null && this.widgetId == widgetId)
					return widgetView;
				else {
					// Returns null when no provider is installed for the id, or when view creation
					// throws.
					AppWidgetProviderInfo appWidgetInfo = AppWidgetManager.getInstance(this).getAppWidgetInfo(widgetId);
					if (appWidgetInfo != null) {
						widgetView = appWidgetHost.createView(this, widgetId, appWidgetInfo);
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						widgetView.setLayoutParams(params);
						this.widgetId = widgetId;
						return widgetView;
					}
				}

			} catch (Exception ignored) {
				ignored.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Forgets the cached view so the next createWidgetView call builds a new one.
	 */
	public final void clearWidgetView() {
		widgetView = null;
		widgetId = 0;
	}

	/**
	 * Returns the package in front, using a different approach per API level. On API 22+ the
	 * helper decides.
	 */
	static String getForegroundPackage(KeyguardService service) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
			return SystemHelper.getForegroundPackage();
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On API 21 it returns the first running process that hosts exactly one package, or ""
			// when none does.
			for (ActivityManager.RunningAppProcessInfo app : service.activityManager.getRunningAppProcesses())
				if (app.pkgList.length == 1)
					return app.pkgList[0];
		} else
			return service.activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();

		return "";
	}

	/**
	 * A forced request bypasses the enabled setting, but an active call still prevents locking.
	 */
	private void lockIfIdle(boolean forced) {
		if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE && (LockScreenUtils.isScreenEnabled(this) || forced))
			lockController.showLockScreen(this);
	}

	private void setLockVisible(boolean visible) {
		// In the alternate mode the lock view is only toggled, with 0 for VISIBLE and 8 for GONE.
		// Otherwise it is shown or unlocked fully.
		if (useAltLockView)
			setLockMode(visible ? 0 : 8);
		else if (lockController != null)
			if (visible)
				lockController.showLockScreen(this);
			else
				lockController.unlock();
	}

	public final void setLockMode(int mode) {
		if (lockController != null)
			lockController.setVisibility(mode);
	}

	public final void addAllowedApp(String app) {
		allowedApps.add(app);
	}

	public final void clearAllowedApps () {
		allowedApps.clear();
	}

	// Polls the foreground app and brings the lock back once an app outside the allowed list comes to front.
	public final void startAllowedAppsWatcher() {
		// Resetting the flag first lets the loop run even after an earlier lock request.
		lockRequested = false;
		new Thread() {
			public void run() {
				try {
					// Waits one second before polling, then checks every 500 ms.
					sleep(1000);
				} catch (Exception ignored) {
					ignored.printStackTrace();
				}

				// For example, with allowed apps ["a"] and "b" in front, lockRequested becomes
				// true, the lock is posted if not already showing, and the loop ends.
				while (!lockRequested) {
					try {
						sleep(500);
					} catch (Exception ignored) {
						ignored.printStackTrace();
					}

					if (allowedApps != null) {
						String foreground = getForegroundPackage(KeyguardService.this);
						boolean allowed = false;
						for (String app : allowedApps) {
							if (app.equals(foreground)) {
								allowed = true;
								break;
							}
						}
						if (!allowed)
							lockRequested = true;
					} else
						lockRequested = true;

					// The UI work is posted to the main-thread handler, because this loop runs on
					// a background thread.
					if (lockRequested && !lockController.isLockShowing()) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								lockController.showLockScreen(KeyguardService.this);
							}
						});
					}
				}
			}
		}.start();
	}

	final class ScreenReceiver extends BroadcastReceiver {
		private KeyguardService service = KeyguardService.this;

		@Override
		public final void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Screen on cancels any pending delayed lock, holds a partial wake lock, and starts
			// the repeating restart alarm.
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				service.handler.removeCallbacks(screenOffRunnable);
				try {
					// The wake lock is created once and reused. It is released when the screen
					// turns off and by the screen-off runnable.
					if (service.wakeLock == null)
						service.wakeLock = ((PowerManager) service.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "KEYGUARD_WAKE_LOCK_DOE");

					if (!service.wakeLock.isHeld())
						service.wakeLock.acquire();
				} catch (Exception ignored) {
					ignored.printStackTrace();
				}

				// The alarm starts now and repeats at checkIntervalMs; RTC does not wake the
				// device.
				if (LockScreenUtils.isScreenEnabled(context) && alarmManager != null)
					alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), checkIntervalMs, alarmIntent);
			} else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
				// Shows a lock that was deferred because of a call, once the call state is idle
				// again.
				if (service.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE && service.pendingLock) {
					service.pendingLock = false;
					service.lockController.showLockScreen(service);
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// Lock delay after screen off. For example, 5000 ms posts the lock 5 s later,
				// unless SCREEN_ON removes the callback first.
				service.screenOffDelay = LockScreenUtils.getLockScreenTimeMillis(context);
				// With a delay of 0 or less, the runnable runs immediately on this thread.
				if (service.screenOffDelay > 0) {
					if (service.telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE && LockScreenUtils.isScreenEnabled(context)) {
						service.handler.removeCallbacks(screenOffRunnable);
						service.handler.postDelayed(screenOffRunnable, service.screenOffDelay);
					} else
						service.releaseWakeLock();
				} else
					screenOffRunnable.run();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				// Re-enables and then disables the system keyguard each time the user unlocks,
				// leaving it disabled.
				if (service.keyguardLock != null) {
					service.keyguardLock.reenableKeyguard();
					service.keyguardLock.disableKeyguard();
				}
			} else if (LockScreenUtils.alarmAlertActions.contains(action)) {
					// While an alarm app is ringing, the lock is hidden. It returns once a
					// different package comes to the front.
					if (service.lockController != null && service.lockController.isLockShowing()) {
						service.setLockVisible(false);
						service.lockRequested = false;

						new Thread() {
							public void run() {
								try {
									sleep(500);
								} catch (Exception ignored) {	ignored.printStackTrace(); }

								// Records the package in front 500 ms after the alarm, then polls
								// every 500 ms for a change.
								String foreground = getForegroundPackage(service);

								while (!service.lockRequested) {
									try {
										sleep(500);
									} catch (Exception ignored) {
										ignored.printStackTrace();
									}

									// lockRequested here is the same service field, so setting it
									// ends the loop after one posted show.
									if (!foreground.equals(getForegroundPackage(service))) {
										lockRequested = true;
										handler.post(new Runnable() {
											@Override
											public void run () {
												setLockVisible(true);
											}
										});
									}
								}
							}
						}.start();
					}
			} else if (!service.lockRequested) {
				// Any other registered action, such as alarm done or dismiss, shows the lock. The
				// flag ensures that, of several such broadcasts, only the first posts.
				service.lockRequested = true;
				service.handler.post(new Runnable() {
					@Override
					public final void run() {
						service.setLockVisible(true);
					}
				});
			}
		}

		/**
		 * Setting lockRequested also ends any watcher loops. Locking and alarm cancellation happen
		 * only if the screen is still off, or if no PowerManager is available.
		 */
		private Runnable screenOffRunnable = new Runnable() {
			@Override
			public final void run() {
				service.lockRequested = true;
				if (service.powerManager == null || (service.powerManager != null && service.powerManager.isScreenOn() == false)) {
					lockIfIdle(false);

					if (alarmManager != null)
						alarmManager.cancel(alarmIntent);
				}

				// The wake lock is released whether or not a lock was shown.
				try {
					releaseWakeLock();
				} catch (Exception ignored) {
					ignored.printStackTrace();
				}
			}
		};
	}
}
