/*
 * Shows the time, an AM/PM marker and the date in child views inflated from XML, styled from
 * shared preferences. onFinishInflate looks up and styles the children and creates the calendar
 * and AmPmHolder, so it must run before any refresh. While the view is attached, a broadcast
 * receiver for minute ticks and time, zone and locale changes, plus an observer on system
 * settings, call back into the refresh methods. Both are unregistered on detach. refreshFormat
 * picks the time pattern and the marker's visibility from the 12/24-hour setting.
 */
package com.app.free.studio.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.libs.Typefaces;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class DigitalClock extends RelativeLayout {
	private Calendar calendar;
	private String timeFormat;
	private AmPmHolder amPmHolder;
	private TextView timeView;
	private TextView dateView;
	private Context context;
	/**
	 * Created with the view, so the refreshes posted by the receiver run on the thread that built
	 * the view.
	 */
	private final Handler handler = new Handler();
	/**
	 * Replaced on each attach and used by detach to unregister.
	 */
	private ContentObserver settingsObserver;

	/**
	 * Refreshes the time and the date display.
	 */
	private Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			refreshTime();
			refreshDate();
		}
	};

	/**
	 * Refreshes the clock on time ticks and on time, time zone or locale
	 * changes.
	 */
	private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A new Calendar picks up the changed default time zone; the existing instance would
			// keep the old zone.
			if (intent.getAction().equals(Intent.ACTION_TIMEZONE_CHANGED)) {
				calendar = Calendar.getInstance();
			} else if (intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
				// A locale change alters the AM/PM words, which are otherwise read only when
				// loaded.
				amPmHolder.reloadSymbols();
			}
			// Every handled action ends in a full time and date refresh.
			handler.post(tickRunnable);
		}
	};
	
	/**
	 * Holds the AM/PM view and the locale's two marker words. Index 0 of getAmPmStrings is the AM
	 * word and index 1 is the PM word.
	 */
	static final class AmPmHolder {
		private TextView view;
		private String amText;
		private String pmText;

		AmPmHolder(final View parent, Context context) {
			this.view = (TextView) parent.findViewById(R.id.am_pm);
			Typefaces.applyFont(context, "key_clock_font", this.view, true);
			DateFormatSymbols dfs = new DateFormatSymbols();
			String[] amPmStrings = dfs.getAmPmStrings();
			this.amText = amPmStrings[0];
			this.pmText = amPmStrings[1];
		}

		final TextView getView() {
			return this.view;
		}

		final void setAmPmColor(int color) {
			this.view.setTextColor(color);
		}

		final void setAmPmVisible(boolean visible) {
			this.view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		final void showAmPm(final boolean showAmText) {
			this.view.setText(showAmText ? this.amText : this.pmText);
		}

		final void reloadSymbols() {
			DateFormatSymbols dfs = new DateFormatSymbols();
			String[] amPmStrings = dfs.getAmPmStrings();
			this.amText = amPmStrings[0];
			this.pmText = amPmStrings[1];
		}
	}

	/**
	 * After any change under system settings, re-picks the time format and redraws the time.
	 */
	final class SettingsObserver extends ContentObserver {
		private DigitalClock owner;

		public SettingsObserver() {
			// Callbacks arrive through a Handler made on the thread that constructs this observer.
			super(new Handler());
			owner = DigitalClock.this;
		}

		@Override
		public final void onChange(boolean selfChange) {
			owner.refreshFormat();
			owner.refreshTime();
		}
	}

	public DigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public DigitalClock(Context context) {
		this(context, null);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		timeView = (TextView) findViewById(R.id.timeDisplay);
		dateView = (TextView) findViewById(R.id.date);
		SharedPreferences preferences = LockScreenUtils.getPrefs(context);
		LockScreenUtils.applyTextScale(context, timeView, "key_clock_size", 1);
		LockScreenUtils.applyTextScale(context, dateView, "key_date_size", 1);
		// INVISIBLE, unlike GONE, keeps the hidden view's space in the layout.
		timeView.setVisibility(preferences.getBoolean("key_clock_display", true)
				? View.VISIBLE : View.INVISIBLE);
		dateView.setVisibility(preferences.getBoolean("key_date_display", true) ?
				View.VISIBLE : View.INVISIBLE);
		timeView.setTextColor(preferences.getInt("key_clock_color", Color.WHITE));
		dateView.setTextColor(preferences.getInt("key_date_color", Color.WHITE));

		Typefaces.applyFont(context, "key_clock_font", timeView, true);
		Typefaces.applyFont(context, "key_date_font", dateView, true);

		// Built after the children exist, because it looks up the am_pm view inside this layout.
		amPmHolder = new AmPmHolder(this, context);
		this.calendar = Calendar.getInstance();
		refreshFormat();
		refreshDate();
		// The marker's size and color are applied only when inflation happens in 12-hour mode.
		if (!LockScreenUtils.is24HourFormat(context)) {
			TextView amPmView = amPmHolder.getView();
			LockScreenUtils.applyTextScale(context, amPmView, "key_clock_size", 1);
			amPmHolder.setAmPmColor(preferences.getInt("key_clock_color", Color.WHITE));
		}
	}

	private void refreshDate() {
		LockScreenUtils.setCurrentTime(context
				.getString(R.string.date_format), dateView);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		// Registering on every attach and unregistering on every detach keeps the pair balanced.
		this.context.registerReceiver(this.timeReceiver, filter);
		settingsObserver = new SettingsObserver();
		context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI,
				true, settingsObserver);
		// Shows the current time at once instead of waiting up to a minute for the next tick.
		refreshTime();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Any failure while unregistering is printed and swallowed, so detaching still completes.
		try {
			this.context.unregisterReceiver(this.timeReceiver);
			this.context.getContentResolver()
					.unregisterContentObserver(settingsObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void refreshTime() {
		// Reads the clock on every call rather than advancing the calendar, so a missed tick does
		// no lasting harm.
		this.calendar.setTimeInMillis(System.currentTimeMillis());
		// The format and marker words are re-read each time, so format and locale changes show up
		// on the next refresh.
		refreshFormat();
		amPmHolder.reloadSymbols();
		CharSequence newTime = DateFormat.format(timeFormat,
				this.calendar);
		this.timeView.setText(newTime);
		// Example: at 14:05 in 12-hour mode, "h:mm" gives "2:05" and AM_PM is PM, so the PM word
		// is shown.
		this.amPmHolder.showAmPm(this.calendar.get(Calendar.AM_PM) == Calendar.AM);
	}

	private void refreshFormat() {
		boolean format24 = LockScreenUtils
				.is24HourFormat(context);
		// The 12-hour pattern has no marker; the separate AM/PM view supplies it and is GONE in
		// 24-hour mode.
		String commonTimeFormat = format24 ? LockScreenUtils.timeFormat : "h:mm";
		this.amPmHolder.setAmPmVisible(!format24);
		this.timeFormat = commonTimeFormat;
	}
}
