/*
 * Static helpers for the lock screen and its settings screens. They give typed access to named
 * settings in the default SharedPreferences, map stored list indexes to millisecond timeouts, and
 * derive the lock type from the stored PIN and pattern. Further helpers query display, network,
 * SIM and packages, load, sample and blur bitmaps, fill crop intents, build the ongoing
 * notification, enable and size widget providers, and run screen transitions. Every preference
 * helper goes through getPrefs, so all settings share one file.
 */
package com.app.free.studio.lockscreen;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.settings.LockScreenSettings;

import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class LockScreenUtils {
	public static final AdManager defaultState = new AdManager();
	public static final String timeFormat = "kk:mm";
	/**
	 * Comma-separated lists with no spaces between entries.
	 */
	public static final String messagingPackages = "com.android.mms,com.google.android.apps.messaging,com.android.phone,"
			+ "com.android.server.telecom,com.google.android.dialer,com.samsung.android.messaging,com.google.android.talk,"
			+ "com.whatsapp,com.facebook.orca,com.tencent.mm,jp.naver.line.android,com.viber.voip,com.skype.raider";
	public static final String alarmAlertActions = "com.android.deskclock.ALARM_ALERT,com.google.android.deskclock.ALARM_ALERT,"
			+ "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT,com.android.alarmclock.ALARM_ALERT,"
			+ "com.htc.android.worldclock.ALARM_ALERT,com.sonyericsson.alarm.ALARM_ALERT,com.lge.clock.alarmclock.ALARM_ALERT";
	public static final String alarmDoneActions = "com.android.deskclock.ALARM_DONE,com.google.android.deskclock.ALARM_DONE,"
			+ "com.samsung.sec.android.clockpackage.alarm.ALARM_DONE";
	public static final String alarmDismissActions = "com.android.deskclock.ALARM_DISMISS,com.google.android.deskclock.ALARM_DISMISS,"
			+ "com.samsung.sec.android.clockpackage.alarm.ALARM_STOPPED_IN_ALERT";

	// Milliseconds for each item of R.array.lock_screen_time and R.array.screen_time_out.
	private static final int[] LOCK_SCREEN_TIMES = {0, 5000, 15000, 30000, 60000, 300000};
	private static final int[] SCREEN_TIME_OUTS = {0, 15000, 30000, 60000, 120000, 300000, 600000};
	/**
	 * Channel id created on API 26+ in buildNotification and passed to the builder on every
	 * version.
	 */
	private static final String CHANNEL_ID = "lock_service";

	private LockScreenUtils() {
	}

	public static SharedPreferences getPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getStringPref(Context context, String key, String def) {
		return getPrefs(context).getString(key, def);
	}

	public static void putStringPref(Context context, String key, String value) {
		// commit writes to disk on the calling thread before returning. The same applies to the
		// other put helpers.
		getPrefs(context).edit().putString(key, value).commit();
	}

	public static boolean getBooleanPref(Context context, String key, boolean def) {
		return getPrefs(context).getBoolean(key, def);
	}

	public static void putBooleanPref(Context context, String key, boolean value) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public static int getIntPref(Context context, String key, int def) {
		return getPrefs(context).getInt(key, def);
	}

	public static void putIntPref(Context context, String key, int value) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public static float getFloatPref(Context context, String key, float def) {
		return getPrefs(context).getFloat(key, def);
	}

	public static void putFloatPref(Context context, String key, float value) {
		getPrefs(context).edit().putFloat(key, value).commit();
	}

	public static boolean isScreenEnabled(Context context) {
		return getBooleanPref(context, "key_enable_screen", true);
	}

	public static boolean isHighPriorityEnabled(Context context) {
		return getBooleanPref(context, "key_high_priority", false);
	}

	public static boolean isSystemStatusBarEnabled(Context context) {
		// Keys are matched exactly as written here, so changing one loses the value users already
		// stored.
		return getBooleanPref(context, "key_hidh", false);
	}

	public static boolean isVibrateEnabled(Context context) {
		return getBooleanPref(context, "enable_vibtate", true);
	}

	public static int getIosStyle(Context context) {
		return getIntPref(context, "key_ios_style", 0);
	}

	public static int getSlideStyle(Context context) {
		return getIntPref(context, "key_slide_stye", 3);
	}

	public static int getUnlockSound(Context context) {
		return getIntPref(context, "key_unlokc_sound", 0);
	}

	public static int getUnlockAnimationStyle(Context context) {
		return getIntPref(context, "key_unlock_animation_style", 0);
	}

	/** 0 none, 1 PIN, 2 pattern. */
	public static int getLockType(Context context) {
		// If both a PIN and a pattern are stored, the PIN is found first and 1 is returned.
		if (!"".equals(getStringPref(context, "key_password", "")))
			return 1;
		if (!"".equals(getStringPref(context, "lock_pattern", "")))
			return 2;
		return 0;
	}

	/** Row of R.array.security_settings: 0 none, 1 4-digit PIN, 2 6-digit PIN, 3 pattern. */
	public static int getLockTypeForMode(Context context, int lockType) {
		switch (lockType) {
		case 1:
			// A 6-character PIN gives row 2. Any other length gives row 1, including an empty
			// string when no PIN is stored.
			return getStringPref(context, "key_password", "").length() == 6 ? 2 : 1;
		case 2:
			return 3;
		default:
			return 0;
		}
	}

	public static boolean hasPassword(Context context) {
		return getLockType(context) != 0;
	}

	public static void clearPassword(Context context) {
		// One commit clears both, after which getLockType returns 0.
		getPrefs(context).edit().putString("key_password", "").putString("lock_pattern", "").commit();
	}

	public static String getWidgetName(Context context) {
		return getStringPref(context, "key_widget_name", "");
	}

	public static int getWidgetId(Context context) {
		return getIntPref(context, "key_widget_id", 0);
	}

	public static int getScreenTimeOutIndex(Context context) {
		return getIntPref(context, "key_screen_time_out", 0);
	}

	public static int getScreenTimeOutMillis(Context context) {
		int index = getScreenTimeOutIndex(context);
		// Out-of-range indexes give 0 ms. For example, index 3 gives 60000 and index 9 gives 0.
		return index >= 0 && index < SCREEN_TIME_OUTS.length ? SCREEN_TIME_OUTS[index] : 0;
	}

	public static int getLockScreenTimeIndex(Context context) {
		return getIntPref(context, "key_lock_screen_time", 0);
	}

	public static int getLockScreenTimeMillis(Context context) {
		int index = getLockScreenTimeIndex(context);
		// Same rule: index 2 gives 15000 ms, and a negative index gives 0.
		return index >= 0 && index < LOCK_SCREEN_TIMES.length ? LOCK_SCREEN_TIMES[index] : 0;
	}

	public static int getSlideHintResId(Context context) {
		return R.string.slide_to_unlock;
	}

	/** Multiplies the view's text size (in the given TypedValue unit) by the stored scale. */
	public static void applyTextScale(Context context, TextView view, String key, int unit) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float size = view.getTextSize();
		// getTextSize is in pixels, so it is first converted to the target unit. For example, 36
		// px with scaledDensity 2 in SP is 18 sp; a stored scale of 1.5 makes 27 sp. Other units
		// are scaled from the pixel value unchanged.
		if (unit == TypedValue.COMPLEX_UNIT_DIP)
			size /= dm.density;
		else if (unit == TypedValue.COMPLEX_UNIT_SP)
			size /= dm.scaledDensity;
		view.setTextSize(unit, size * getFloatPref(context, key, 1.0f));
	}

	public static boolean is24HourFormat(Context context) {
		return DateFormat.is24HourFormat(context);
	}

	public static void setCurrentTime(String format, TextView view) {
		view.setText(DateFormat.format(format, System.currentTimeMillis()));
	}

	public static boolean isKitKatOrNewer() {
		return Build.VERSION.SDK_INT >= 19;
	}

	public static boolean isIceCreamSandwichOrNewer() {
		return Build.VERSION.SDK_INT >= 14;
	}

	public static boolean isHighDensity(Context context) {
		// True for hdpi (240 dpi) and denser screens.
		return context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_HIGH;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network counts as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Looks only at the Wi-Fi network, whichever network is active.
		NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	/**
	 * StatusBarView's "show more" check: false when the SIM operator's country code is China's
	 * (MCC 460) or the check fails, true otherwise; callers gate the extra features on true.
	 */
	public static boolean isNotChinaCarrier(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String simOperator = tm.getSimOperator();
			// An empty operator string, for example with no SIM ready, also passes and gives true.
			return simOperator == null || !simOperator.startsWith("460");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			// Flags 0 keeps the lookup small; only whether NameNotFoundException is thrown
			// matters.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static List<PackageInfo> getInstalledAppsSorted(Context context) {
		final PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = new ArrayList<PackageInfo>();
		for (PackageInfo info : pm.getInstalledPackages(0))
			if (info.applicationInfo != null)
				packages.add(info);
		Collections.sort(packages, new Comparator<PackageInfo>() {
			@Override
			public int compare(PackageInfo a, PackageInfo b) {
				// Labels are fetched anew on every comparison and compared ignoring case.
				return pm.getApplicationLabel(a.applicationInfo).toString()
						.compareToIgnoreCase(pm.getApplicationLabel(b.applicationInfo).toString());
			}
		});
		return packages;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static void setFullscreenFlags(View view) {
		// Hides status and navigation bars and lays content out beneath them; with
		// IMMERSIVE_STICKY a swipe shows the bars only briefly.
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/** The digits "0".."n-1" in random order (the PIN pad labels). */
	public static String[] shuffleDigits(int n) {
		List<String> digits = new ArrayList<String>();
		for (int i = 0; i < n; i++)
			digits.add(String.valueOf(i));
		// A new order on every call. For example, n = 10 gives a permutation of "0".."9"; n = 0
		// gives an empty array.
		Collections.shuffle(digits);
		return digits.toArray(new String[n]);
	}

	/** Lower-case hex MD5 of the app's first signing certificate, "" if there is none. */
	public static String getSignatureHash(Context context) {
		try {
			Signature[] signatures = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null || signatures.length == 0)
				return "";
			// Only the first certificate is hashed. b & 0xff keeps negative bytes from
			// sign-extending, so each byte gives exactly two hex digits and 16 bytes give 32
			// characters.
			byte[] digest = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including a missing package entry or digest algorithm, gives "".
			return "";
		}
	}

	public static Bitmap loadAssetBitmap(Context context, String name) {
		InputStream in = null;
		try {
			in = context.getAssets().open(name);
			// decodeStream gives null for data it cannot decode, so null means either a missing
			// asset or unreadable data.
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed on every path; a failed close is ignored because the result is
			// already decided.
			try {
				if (in != null)
					in.close();
			} catch (Exception ignored) {
			}
		}
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Images no larger than the request keep factor 1.
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			int halfHeight = options.outHeight / 2;
			int halfWidth = options.outWidth / 2;
			// Doubles while both halved sides still reach the request, ending on a power of two.
			// For example, 4000x3000 with a 1000x750 request has halves 2000x1500: factor 1
			// passes, factor 2 passes (1000x750), factor 4 fails, so the result is 4 and decodes
			// to 1000x750.
			while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth)
				inSampleSize *= 2;
		}
		return inSampleSize;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		// filter true smooths with bilinear filtering.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** A blurred copy: an eighth-size copy smoothed by three box-blur passes; src is left intact. */
	public static Bitmap blurBitmap(Bitmap src, Context context) {
		// Max with 1 keeps tiny sources from giving a zero size. For example, 1080x1920 becomes
		// 135x240, and 5x5 becomes 1x1.
		int w = Math.max(1, src.getWidth() / 8), h = Math.max(1, src.getHeight() / 8);
		Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
		// A mutable ARGB_8888 copy is needed for setPixels and for the 8-bit channel packing
		// boxBlur assumes.
		Bitmap out = small.copy(Bitmap.Config.ARGB_8888, true);
		// createScaledBitmap can hand back src itself when the size is unchanged, so src is never
		// recycled here; only a separate intermediate is.
		if (small != src && small != out)
			small.recycle();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		out.getPixels(pix, 0, w, 0, 0, w, h);
		// Each pass blurs rows from pix into tmp, then columns from tmp back into pix, so pix
		// holds the result after the loop. Three box passes approach a Gaussian blur.
		for (int pass = 0; pass < 3; pass++) {
			// Radius 4 gives a window of up to 9 pixels.
			boxBlur(pix, tmp, w, h, 4, true);
			boxBlur(tmp, pix, w, h, 4, false);
		}
		out.setPixels(pix, 0, w, 0, 0, w, h);
		return out;
	}

	/**
	 * Replaces each pixel in every row (horizontal) or column with the per-channel mean of the
	 * pixels within r of it along that line. It reads only from in and writes only to out, so the
	 * two arrays must differ.
	 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w, len = horizontal ? w : h;
		for (int l = 0; l < lines; l++) {
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges, and n counts only the pixels taken. For
				// example, with r = 4 at i = 0, k runs 0..4, so n = 5.
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int c = in[horizontal ? l * w + k : k * w + l];
					// The unsigned shift keeps alpha in 0..255 even when the top bit is set.
					a += c >>> 24;
					red += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				// Each mean is at most 255, so the four fields never overlap when packed back.
				out[horizontal ? l * w + i : i * w + l] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}

	public static String getWallpaperFileName() {
		// The millisecond timestamp gives a new name on each call, except for calls in the same
		// millisecond.
		return "wallpaper_" + System.currentTimeMillis() + ".jpg";
	}

	/** Absolute path in the app's external files dir (writable by the crop app), else internal. */
	public static String getWallpaperFile(Context context, String name) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir gives null when external storage is unavailable.
		if (dir == null)
			dir = context.getFilesDir();
		// Creates the directory on first use; an existing directory is left as is.
		dir.mkdirs();
		return new File(dir, name).getAbsolutePath();
	}

	public static void putCropExtras(Intent intent, Uri output, int width, int height) {
		// return-data false with EXTRA_OUTPUT has the crop app write a JPEG to the Uri instead of
		// returning a bitmap. Aspect and output share width and height, so the crop is not
		// stretched.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	}

	public static Notification buildStatusNotification(Context context) {
		return buildNotification(context, R.string.notification_running);
	}

	public static Notification buildAppSettingsNotification(Context context) {
		return buildNotification(context, R.string.notification_settings);
	}

	private static Notification buildNotification(Context context, int textRes) {
		// API 26+ posts nothing without a channel; creating one that already exists leaves its
		// importance unchanged.
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_LOW));
		}
		Intent intent = new Intent(context, LockScreenSettings.class);
		// The tapped notification opens the settings screen in a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE exists from API 23, and API 31+ demands that mutability be stated.
		if (Build.VERSION.SDK_INT >= 23)
			flags |= PendingIntent.FLAG_IMMUTABLE;
		// setOngoing keeps the notification from being swiped away.
		return new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(context.getString(textRes))
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, flags))
				.setOngoing(true)
				.build();
	}

	/** Enables the app's own widget-provider receivers (those handling APPWIDGET_UPDATE), if any. */
	public static void enableWidgetProvider(Context context) {
		PackageManager pm = context.getPackageManager();
		// setPackage limits the query to this app's own receivers.
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
		// GET_DISABLED_COMPONENTS is what makes disabled receivers show up, and those are the ones
		// to enable.
		List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent, PackageManager.GET_DISABLED_COMPONENTS);
		if (receivers == null)
			return;
		for (ResolveInfo info : receivers)
			pm.setComponentEnabledSetting(new ComponentName(info.activityInfo.packageName, info.activityInfo.name),
					PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	/** {spanX, spanY} launcher cells for the widget's minimum size (70 dp a cell, less 30 dp). */
	public static int[] getWidgetCellSpan(Context context, AppWidgetProviderInfo info) {
		float density = context.getResources().getDisplayMetrics().density;
		// For example, a minWidth of 250 px at density 2.5 is 100 dp; (100 + 30) / 70 = 1.86,
		// rounded up to 2 cells.
		int x = (int) Math.ceil((info.minWidth / density + 30) / 70f);
		int y = (int) Math.ceil((info.minHeight / density + 30) / 70f);
		return new int[]{Math.max(1, x), Math.max(1, y)};
	}

	/** back false: opens the screen over the caller; back true: returns to the parent and closes the caller. */
	public static void startActivityWithTransition(Activity activity, Class<?> target, boolean back) {
		Intent intent = new Intent(activity, target);
		if (back) {
			// CLEAR_TOP with SINGLE_TOP returns to an existing instance of target, removing
			// screens above it instead of stacking a copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivity(intent);
			activity.finish();
			// overridePendingTransition must follow startActivity or finish to apply to that
			// switch.
			activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		} else {
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}
}
