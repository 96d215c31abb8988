/*
 * Draws a lock-screen status bar with battery level, charge state, mobile signal, operator name
 * and a Wi-Fi icon, each shown or hidden by its own preference. The constructor creates a
 * BatteryMonitor and a SignalMonitor only when a related preference is on, and they are tied to
 * window attachment. Monitor callbacks post messages 100 and 101 to a Handler, which updates the
 * icons. onFinishInflate also reads the SIM operator code to set showMore, which picks real signal
 * bars or a fixed icon, and stores it as "key_show_more".
 */
package com.app.free.studio.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.libs.Typefaces;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.monitor.BatteryMonitor;
import com.app.free.studio.monitor.SignalMonitor;

import java.lang.reflect.Method;

public class StatusBarView extends RelativeLayout implements BatteryMonitor.BatteryListener, SignalMonitor.SignalListener {

    /**
     * Indexed by signal level 0 to 4; the last entry is also the fallback for an unknown or
     * out-of-range level.
     */
    private static final int[] signalIcons = new int[]{
            R.drawable.phone_signal_1,
            R.drawable.phone_signal_2,
            R.drawable.phone_signal_3,
            R.drawable.signal_4,
            R.drawable.phone_signal_4
    };

    /**
     * Seven steps chosen by percentage thresholds in handleMessage; index 6 is the full icon.
     */
    private static final int[] batteryIcons = new int[]{
            R.drawable.battery_10,
            R.drawable.battery_20,
            R.drawable.battery_35,
            R.drawable.battery_50,
            R.drawable.battery_75,
            R.drawable.battery_90,
            R.drawable.battery_full
    };

    /**
     * Same seven steps, used while the status reports charging.
     */
    private static final int[] batteryGreenIcons = new int[]{
            R.drawable.battery_10_green,
            R.drawable.battery_20_green,
            R.drawable.battery_35_green,
            R.drawable.battery_50_green,
            R.drawable.battery_75_green,
            R.drawable.battery_90_green,
            R.drawable.battery_full_green
    };
    private TextView batteryValueText;
    private ImageView batteryIcon, chargeIcon;
    private TextView operatorText;
    private ImageView wifiIcon;
    private ImageView signalIcon;
    /**
     * Set to false by onFinishInflate for the listed operator codes or when reading the SIM fails;
     * when false, message 101 shows a fixed icon instead of real bars.
     */
    private boolean showMore = true;
    private boolean showBattery;
    private BatteryMonitor batteryMonitor;
    private SignalMonitor signalMonitor;
    private Context context;
    private boolean isSdkAtLeast14;


    public StatusBarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        SharedPreferences prefs = LockScreenUtils.getPrefs(this.context);
        // A monitor is created only if any of its preferences is on. A null monitor is skipped in
        // the attach and detach methods, so its messages never arrive.
        if (prefs.getBoolean("key_battery_display", true) || prefs.getBoolean("key_battery_percent", true)) {
            batteryMonitor = new BatteryMonitor();
        }
        if (prefs.getBoolean("key_signal_display", true) || prefs.getBoolean("key_operator_display", true)) {
            signalMonitor = new SignalMonitor();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        SharedPreferences prefs = LockScreenUtils.getPrefs(context);
        batteryIcon = (ImageView) findViewById(R.id.battery);
        chargeIcon = (ImageView) findViewById(R.id.charge_on);
        showBattery = prefs.getBoolean("key_battery_display", true);
        batteryIcon.setVisibility(showBattery ? VISIBLE : GONE);
        batteryValueText = (TextView) findViewById(R.id.battery_value);
        wifiIcon = (ImageView) findViewById(R.id.wifi);

        // Wi-Fi is checked once at inflation; nothing here updates the icon later.
        if (wifiIcon != null) {
            if (prefs.getBoolean("key_wifi_display", true)) {
                if (LockScreenUtils.isWifiConnected(context)) {
                    wifiIcon.setVisibility(View.VISIBLE);
                }
            }
        }
        if (prefs.getBoolean("key_battery_percent", true)) {
            batteryValueText.setVisibility(VISIBLE);
            Typefaces.applyFont(context, "key_battery_font", batteryValueText, true);
        } else {
            batteryValueText.setVisibility(GONE);
        }
        signalIcon = (ImageView) findViewById(R.id.signal);
        if (!prefs.getBoolean("key_signal_display", true)) {
            signalIcon.setVisibility(View.GONE);
        }
        operatorText = (TextView) findViewById(R.id.operator);
        if (!prefs.getBoolean("key_operator_display", true)) {
            operatorText.setVisibility(View.GONE);
        } else {
            Typefaces.applyFont(context, "key_operator_font", operatorText, false);
        }
        Typefaces.applyFont(context, "key_battery_font", batteryValueText, true);
        batteryValueText.setTextColor(LockScreenUtils.getIntPref(context, "key_battery_color", Color.WHITE));

        // Any exception, such as a missing telephony service, turns showMore off.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simOperator = telephonyManager.getSimOperator();
            if (simOperator != null) {
                // China Mobile (GSM)
                if (simOperator.equals("46000") || simOperator.equals("46002")) {
                    showMore = false;
                }
                // China Unicom (GSM)
                else if (simOperator.equals("46001")) {
                    showMore = false;
                }
                // China Telecom (CDMA)
                else if (simOperator.equals("46003")) {
                    showMore = false;
                }

                // A non-empty operator code marks the SIM as seen; message 101 checks this flag
                // later before storing showMore as false.
                if (!simOperator.equals("")) {
                    LockScreenUtils.putBooleanPref(context, "key_has_init", true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            showMore = false;
        }
        // Stored every time the view inflates, so the preference follows the current SIM.
        LockScreenUtils.putBooleanPref(context, "key_show_more", showMore);

        // SignalStrength level methods are called only on SDK level 14 or higher; below that the
        // default top icon is used.
        isSdkAtLeast14 = Integer.valueOf(Build.VERSION.SDK).intValue() >= 14;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Monitors start only while attached and stop in onDetachedFromWindow, so listeners do not
        // outlive the view.
        if (signalMonitor != null) {
            signalMonitor.setListener(this);
            signalMonitor.start(context);
        }
        if (batteryMonitor != null) {
            batteryMonitor.setListener(this);
            batteryMonitor.register(context);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (batteryMonitor != null) {
                batteryMonitor.unregister(context);
            }

            if (signalMonitor != null) {
                signalMonitor.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created with no looper argument, so it runs messages on the looper of the thread that built
     * the view. Here the monitor callbacks reach the views on that thread. Message 100 carries
     * status in arg1 and percent in arg2; message 101 carries a SignalStrength.
     */
    private Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    int resId;
                    int[] icons;
                    if (msg.arg1 == BatteryManager.BATTERY_STATUS_CHARGING) {
                        icons = batteryGreenIcons;
                        // The charge icon appears only when the battery icon is also enabled.
                        if (showBattery) {
                            chargeIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        icons = batteryIcons;
                        chargeIcon.setVisibility(View.GONE);
                    }
                    // Worked example: 72% is not above 85 but is above 60, so icons[4] is used.
                    // Exactly 95 gives icons[5], and 10 or less gives icons[0].
                    if (msg.arg2 > 95) {
                        resId = icons[6];
                    } else if (msg.arg2 > 85) {
                        resId = icons[5];
                    } else if (msg.arg2 > 60) {
                        resId = icons[4];
                    } else if (msg.arg2 > 35) {
                        resId = icons[3];
                    } else if (msg.arg2 > 20) {
                        resId = icons[2];
                    } else if (msg.arg2 > 10) {
                        resId = icons[1];
                    } else {
                        resId = icons[0];
                    }
                    batteryValueText.setText(new StringBuilder(String.valueOf(msg.arg2)).append("%").toString());
                    batteryIcon.setImageResource(resId);
                    break;
                case 101:
                    // Both start at the last index, so a missing strength or an old SDK level
                    // shows the top icon.
                    int icon = signalIcons.length - 1;
                    int defIcon = signalIcons.length - 1;
                    if (showMore) {
                        SignalStrength strength = (SignalStrength) msg.obj;
                        if (isSdkAtLeast14 && strength != null) {
                            int level;
                            // Non-GSM strengths are read with getCdmaLevel, GSM ones with
                            // getLevel; both go through getSignalLevel, which keeps the result
                            // within the icon array.
                            if (strength != null && !strength.isGsm()) {
                                level = 1;
                            } else {
                                level = 0;
                            }
                            if (level != 0) {
                                icon = getSignalLevel(strength, "getCdmaLevel");
                            } else {
                                icon = getSignalLevel(strength, "getLevel");
                            }
                        } else {
                            icon = defIcon;
                        }
                        // map the level index to its drawable
                        icon = signalIcons[icon];
                    } else {
                        // With showMore false the level is ignored and one fixed icon is shown.
                        icon = R.drawable.phone_signal_5;
                    }
                    signalIcon.setImageResource(icon);
                    try {
                        // A non-empty carrier name shows the operator text, replaced by the
                        // "key_operator_name" preference if one is stored. An empty name hides the
                        // operator text and the signal icon.
                        String operatorTitle = signalMonitor.getOperatorName();
                        if (operatorTitle != null && ! operatorTitle.equals("")) {
                            SharedPreferences prefs = LockScreenUtils.getPrefs(context);
                            if (prefs.getBoolean("key_operator_display", true)) {
                                operatorTitle = prefs.getString("key_operator_name", operatorTitle);
                                operatorText.setText(operatorTitle);
                                operatorText.setVisibility(View.VISIBLE);
                                operatorText.setTextColor(LockScreenUtils.getIntPref(context, "key_operator_text_color", Color.WHITE));
                            }

                            if (prefs.getBoolean("key_signal_display", true)) {
                                signalIcon.setVisibility(View.VISIBLE);
                            }
                        } else {
                            operatorText.setVisibility(View.INVISIBLE);
                            signalIcon.setVisibility(View.INVISIBLE);
                            // Without a recorded SIM from onFinishInflate, an empty operator name
                            // also stores showMore as false.
                            if (!LockScreenUtils.getBooleanPref(context, "key_has_init", false)) {
                                LockScreenUtils.putBooleanPref(context, "key_show_more", false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    public final void onBatteryChanged(int status, int percent) {
        // Dropping any unhandled battery message keeps only the latest reading queued.
        handler.removeMessages(100);
        handler.obtainMessage(100, status, percent).sendToTarget();
    }

    @Override
    public final void onStrength(SignalStrength strength) {
        // Null strengths are dropped, so message 101 is always sent with a non-null object.
        if (strength != null) {
            handler.removeMessages(101);
            handler.obtainMessage(101, strength).sendToTarget();
        }
    }

    /**
     * Calls the named level method on SignalStrength by reflection. A failure keeps the default
     * top index, and a result outside 0 to 4 is replaced by 4, so the caller's array lookup stays
     * in bounds.
     */
    private static int getSignalLevel(SignalStrength strength, String method) {
        int level = signalIcons.length - 1;
        if (strength != null) {
            try {
                Method m = SignalStrength.class.getDeclaredMethod(method);
                m.setAccessible(true);
                level = (Integer) m.invoke(strength);
                if (level > signalIcons.length - 1 || level < 0) {
                    level = signalIcons.length - 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return level;
    }
}
