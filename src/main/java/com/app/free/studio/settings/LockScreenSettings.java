/*
 * Builds and runs the lock screen's main settings list. onCreate reads stored preferences and adds
 * rows one by one; some rows appear only when premiumFeatures, the API level or telephony hardware
 * allow it. It records the position of each row whose value text changes later. Row clicks reach
 * onItemClick, which handles two rows itself and hands the rest to chooseItem. onItemSelected maps
 * a row title to a sub-screen, a KeyguardService intent or the one reusable dialog. Preference
 * changes come back through onSharedPreferenceChanged, which patches rows in place and starts or
 * stops KeyguardService.
 */
package com.app.free.studio.settings;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.libs.Native;
import com.app.free.studio.lockscreen.AdManager;
import com.app.free.studio.lockscreen.AppLauncher;
import com.app.free.studio.lockscreen.DevicePolicy;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockApplication;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.notifycation.NotificationAccess;
import com.app.free.studio.notifycation.NotificationListenerServiceImp;
import com.app.free.studio.notifycation.SettingsObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own preference listener, as the click listener for the title bar and both dialog
 * buttons, and as the list's item click listener.
 */
public class LockScreenSettings extends SettingsActivity implements android.content.SharedPreferences.OnSharedPreferenceChangeListener, android.view.View.OnClickListener, android.widget.AdapterView.OnItemClickListener {

    /**
     * Last notification-access state shown in the notification row. refreshNotificationState
     * rewrites the row only when a fresh check differs from this value.
     */
    private boolean notificationOn;
    private AdManager adManager;
    private List<String> menuTitles;
    private String widgetText;
    /**
     * Chooses how notification access is checked: through the listener service instance or through
     * NotificationAccess. It also decides whether settingsObserver is registered in onCreate and
     * unregistered in onDestroy, so both places test the same flag.
     */
    private boolean useListenerService;
    /**
     * Result of LockScreenUtils.isNotChinaCarrier. It gates the love lock and more-apps rows, the
     * butterfly and key_eme switches, the ad banner and the first-run kek_new_notify flag.
     */
    private boolean premiumFeatures;
    private Dialog dialog;
    private EditText dialogEditText;
    private TextView dialogMessage;
    private TextView dialogOkButton;
    private TextView dialogCancelButton;
    /**
     * List positions captured as items.size() - 1 right after each row is added. Conditional rows
     * earlier in the list shift these positions, so they cannot be fixed constants.
     */
    private int securityItemIndex;
    private int slideStyleItemIndex;
    private int unlockAnimationItemIndex;
    private int unlockSoundItemIndex;
    private int notificationItemIndex;
    private int widgetItemIndex;
    private int unlockAnimationStyle;
    private String loveLockTitle = "Love Lock Screen";
    private String loveLockPackage = "com.app.free.studio.love.locker";
    private String interestedKey = "key_has_intreste";
    /**
     * Network operator name from TelephonyManager. It stays empty when no TelephonyManager is
     * returned, and it is the fallback text for the operator-name dialog.
     */
    private String operatorName = "";
    /**
     * Preference key that the text dialog's OK button writes. showDialog sets it only for the
     * device-name, operator-name and lock-text titles.
     */
    private String pendingPrefKey = "";
    private int slideStyle = 3;
    private int securityStyle = 0;
    /**
     * Also serves as the mode marker of the shared dialog. onClick compares it with the message
     * resources to decide what OK and Cancel do.
     */
    private int dialogMessageRes = R.string.dlg_msg;
    /**
     * True from the moment the high priority dialog is scheduled until OK or Cancel is pressed.
     * While it is true, further key_high_priority writes do not schedule the dialog again.
     */
    private boolean highPriorityPending = false;
    /**
     * Component that NotificationAccess.isEnabled checks when the listener service path is not in
     * use.
     */
    private ComponentName notificationServiceName = new ComponentName("com.app.free.studio.firefly.locker", "com.app.free.studio.notifycation.NotificationService");
    /**
     * Backs settingsObserver and the delayed high priority dialog. uiHandler receives the
     * notification refreshes posted by NotificationRowObserver.
     */
    private Handler handler = new Handler();
    Handler uiHandler = new Handler();
    /**
     * Resource ids that refreshMenuTitles turns into strings in menuTitles, in this order.
     */
    private final Integer menuTitleRes[] = { Integer.valueOf(R.string.security_settings_title), Integer.valueOf(R.string.lock_style_select), Integer.valueOf(R.string.pin_size), Integer.valueOf(R.string.slide_style), Integer.valueOf(R.string.title_unlock_sound_setings), Integer.valueOf(R.string.unlock_animation), Integer.valueOf(R.string.notification_center), Integer.valueOf(R.string.widget), Integer.valueOf(R.string.replace_wallpaper), Integer.valueOf(R.string.customer_color), Integer.valueOf(R.string.text_size), Integer.valueOf(R.string.text_font), Integer.valueOf(R.string.display), Integer.valueOf(R.string.more) };
    /**
     * Ten raw sound ids. This file reads only the array's length, as the cut-off above which the
     * unlock sound label becomes Ring_11.
     */
    public static final int ringSounds[] = { R.raw.ring_01, R.raw.ring_02, R.raw.ring_03, R.raw.ring_04, R.raw.ring_05, R.raw.ring_06, R.raw.ring_07, R.raw.ring_08, R.raw.ring_09, R.raw.ring_10 };
    /**
     * Kept in a field so NotificationRowObserver can remove and repost the same instance, which
     * merges a burst of changes into one refresh.
     */
    Runnable refreshNotificationRunnable = new Runnable() {
        public final void run()
        {
            refreshNotificationState();
        }
    };
    private Runnable highPriorityRunnable = new Runnable() {
        public final void run()
        {
            // The high_priority title selects the non-cancelable dialog branch in showDialog.
            showDialog(getString(R.string.high_priority));
        }
    };
    /**
     * Created in the constructor and used only when useListenerService is false.
     */
    private final SettingsObserver settingsObserver;

    public LockScreenSettings()
    {
        // Field initializers run before the constructor body, so handler is already set when it is
        // passed to the observer here.
        settingsObserver = new NotificationRowObserver(this, handler);
    }

    public void onCreate(Bundle bundle)
    {
        setAdReady(true);
        super.onCreate(bundle);
        Native native1 = new Native();
        // Close the screen after three seconds when the native check gives no positive type
        if(native1.getRType(this) <= 0)
            (new Handler()).postDelayed(new Runnable() {

                public final void run()
                {
                    finish();
                }

            }, 3000L);
        // The screen title comes from key_device_name, the same preference the device-name dialog
        // writes, with the app name as its default.
        setScreenTitle(LockScreenUtils.getStringPref(this, "key_device_name", getString(R.string.app_name)));
        // On API levels below 18, key_hidh is set to true. Later launches skip the write because
        // the flag is already stored.
        if(Integer.valueOf(Build.VERSION.SDK).intValue() < 18 && !LockScreenUtils.getBooleanPref(this, "key_hidh", false))
            LockScreenUtils.putBooleanPref(this, "key_hidh", true);
        AppLauncher.init(this);
        premiumFeatures = LockScreenUtils.isNotChinaCarrier(this);
        // On the first run with premiumFeatures, kek_new_notify is set, and that flag hides the
        // high priority switch row further down.
        if(LockScreenUtils.getBooleanPref(this, "key_first_running", true) && premiumFeatures)
            LockScreenUtils.putBooleanPref(this, "kek_new_notify", true);
        // KeyguardService is started on each launch while the lock screen is enabled.
        if(LockScreenUtils.isScreenEnabled(this))
            startService(new Intent(this, KeyguardService.class));
        ListView listview = (ListView)findViewById(R.id.list);
        findViewById(R.id.title).setOnClickListener(this);
        android.content.SharedPreferences sharedpreferences = LockScreenUtils.getPrefs(this);
        // This registration is paired with the unregister call in onDestroy.
        sharedpreferences.registerOnSharedPreferenceChangeListener(this);
        "".equals(sharedpreferences.getString("key_password", ""));
        LockScreenUtils.getIosStyle(this);
        // These stored values label the rows built below. Each later change to them arrives
        // through onSharedPreferenceChanged.
        int unlockSound = LockScreenUtils.getUnlockSound(this);
        slideStyle = LockScreenUtils.getSlideStyle(this);
        unlockAnimationStyle = LockScreenUtils.getUnlockAnimationStyle(this);
        securityStyle = LockScreenUtils.getLockType(this);
        widgetText = LockScreenUtils.getWidgetName(this);
        ArrayList<SettingsItemAdapter.ListItem> items = new ArrayList<SettingsItemAdapter.ListItem>();
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP, R.string.pre_lock_title, -1));
        if(premiumFeatures)
        {
            try
            {
                // The love lock row is added only if the user has not tapped it yet (onItemClick
                // sets interestedKey) and the package is not installed. An exception while loading
                // the icon is printed and the row is simply left out.
                if(!LockScreenUtils.getBooleanPref(this, "key_has_intreste", false) && !LockScreenUtils.isPackageInstalled(this, loveLockPackage))
                {
                    BitmapDrawable bitmapdrawable = new BitmapDrawable(LockScreenUtils.loadAssetBitmap(this, "clock8.ttf"));
                    items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP, loveLockTitle, -1, bitmapdrawable, ""));
                }
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP, R.string.mroe_apps, -1));
        }
        items.add(new SettingsItemAdapter.ListItem(new SettingsItemAdapter.ItemSwitch("key_enable_screen", true), SettingsItemAdapter.ItemStyle.RECT, R.string.enable_screen_title, -1));
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.ROUND_CORNER_BOTTOM, R.string.system_lock, -1));
        // The high priority switch is shown only while kek_new_notify is false.
        if(!LockScreenUtils.getBooleanPref(this, "kek_new_notify", false))
        {
            items.add(new SettingsItemAdapter.ListItem(new SettingsItemAdapter.ItemSwitch("key_high_priority", false), SettingsItemAdapter.ItemStyle.RECT, R.string.high_priority, -1));
        }
        items.add(new SettingsItemAdapter.ListItem(new SettingsItemAdapter.ItemSwitch("key_enable_animation", true), SettingsItemAdapter.ItemStyle.RECT, R.string.live_animation, -1));
        if(premiumFeatures)
        {
            items.add(new SettingsItemAdapter.ListItem(new SettingsItemAdapter.ItemSwitch("key_enable_butter", true), SettingsItemAdapter.ItemStyle.RECT, R.string.butterfly, -1));
        }
        // slideStyle is used directly as an index into the slide_style array, so the stored value
        // must be within that array's range.
        String slideStyleText = getResources().getStringArray(R.array.slide_style)[slideStyle];
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP, R.string.slide_style, slideStyleText));
        slideStyleItemIndex = items.size() - 1;
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.ROUND_CORNER_BOTTOM, R.string.theme_select, -1));
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.ROUND_CORNER_BOTTOM, R.string.replace_wallpaper, -1));
        if(LockScreenUtils.isIceCreamSandwichOrNewer())
        {
            items.add(new SettingsItemAdapter.ListItem(new SettingsItemAdapter.ItemSwitch("key_blur_effect", true), SettingsItemAdapter.ItemStyle.RECT, R.string.blur_effect, -1));
        }
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.ROUND_CORNER_BOTTOM, R.string.customer_color, -1));
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.ROUND_CORNER_BOTTOM, R.string.text_font, -1));
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.ROUND_CORNER_BOTTOM, R.string.text_size, -1));
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.ROUND_CORNER_BOTTOM, R.string.pin_size, -1));
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.ROUND_CORNER_BOTTOM, R.string.display, -1));
        // Notification access as it stands when the row is built. onResume and the settings
        // observer update it later.
        if(useListenerService)
            notificationOn = NotificationListenerServiceImp.getInstance() != null;
        else
            notificationOn = NotificationAccess.isEnabled(notificationServiceName, this);
        // The row shows notification_on or notification_off. refreshNotificationState later
        // replaces this valueRes on the same item.
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.ROUND_CORNER_FULL, R.string.notification, notificationOn ? R.string.notification_on : R.string.notification_off));
        notificationItemIndex = items.size() - 1;
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.RECT, R.string.notification_center, -1));
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.RECT, R.string.widget, widgetText));
        widgetItemIndex = items.size() - 1;
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.RECT, R.string.lock_text, -1));
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.RECT, R.string.operator_name, -1));
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.ROUND_CORNER_BOTTOM, R.string.device_name, -1));
        items.add(new SettingsItemAdapter.ListItem(new SettingsItemAdapter.ItemSwitch("enable_vibtate", true), SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP, R.string.enable_vibrator, -1));
        String unlockSoundText;
        // With ten ring sounds, a stored value of 11 gives the label Ring_11, while a value of 3
        // picks the fourth entry of unlock_sound.
        if(unlockSound > ringSounds.length)
            unlockSoundText = "Ring_11";
        else
            unlockSoundText = getResources().getStringArray(R.array.unlock_sound)[unlockSound];
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.ROUND_CORNER_FULL, R.string.title_unlock_sound_setings, unlockSoundText));
        unlockSoundItemIndex = items.size() - 1;
        String animationText = getResources().getStringArray(R.array.unlock_animation)[unlockAnimationStyle];
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP, R.string.unlock_animation, animationText));
        unlockAnimationItemIndex = items.size() - 1;
        // The lock type is mapped through getLockTypeForMode before it indexes security_settings.
        // onSharedPreferenceChanged uses the same mapping.
        String securityText = getResources().getStringArray(R.array.security_settings)[LockScreenUtils.getLockTypeForMode(this, securityStyle)];
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.RECT, R.string.security_settings_title, securityText));
        securityItemIndex = items.size() - 1;
        items.add(new SettingsItemAdapter.ListItem(new SettingsItemAdapter.ItemSwitch("key_pattern_insivible", true), SettingsItemAdapter.ItemStyle.RECT, R.string.pattern_invisible, -1));
        items.add(new SettingsItemAdapter.ListItem(new SettingsItemAdapter.ItemSwitch("key_number", false), SettingsItemAdapter.ItemStyle.RECT, R.string.random_pin, -1));
        // The key_eme switch needs both premiumFeatures and telephony hardware.
        if(premiumFeatures && getPackageManager().hasSystemFeature("android.hardware.telephony"))
        {
            items.add(new SettingsItemAdapter.ListItem(new SettingsItemAdapter.ItemSwitch("key_eme", true), SettingsItemAdapter.ItemStyle.RECT, R.string.btn_eme_text, -1));
        }
        // The system's 24-hour setting is copied into key_time_format before the switch row is
        // built, so the switch starts out matching the system.
        LockScreenUtils.putBooleanPref(this, "key_time_format", LockScreenUtils.is24HourFormat(this));
        items.add(new SettingsItemAdapter.ListItem(new SettingsItemAdapter.ItemSwitch("key_time_format", LockScreenUtils.is24HourFormat(this)), SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP, R.string.time_format_title, -1));
        // The fullscreen switch is shown only when key_show_more is set and the API level is 19 or
        // higher.
        if(LockScreenUtils.getBooleanPref(this, "key_show_more", false) && Integer.valueOf(Build.VERSION.SDK).intValue() >= 19)
        {
            items.add(new SettingsItemAdapter.ListItem(new SettingsItemAdapter.ItemSwitch("key_full_screen", false), SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP, R.string.fullscreen, -1));
        }
        items.add(new SettingsItemAdapter.ListItem(new SettingsItemAdapter.ItemSwitch("key_use_system_status_bar", false), SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP, R.string.use_system_status_bar, -1));
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP, R.string.more, -1));
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP, R.string.share_to, -1));
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.RECT, R.string.rate_this, -1));
        items.add(new SettingsItemAdapter.ListItem(null, SettingsItemAdapter.ItemStyle.ROUND_CORNER_BOTTOM, R.string.more_app, -1));
        // The adapter is built once. Later updates change items fetched with getItem and then call
        // notifyDataSetChanged instead of rebuilding the list.
        listview.setAdapter(new SettingsItemAdapter(items, this));
        listview.setOnItemClickListener(this);
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // If no TelephonyManager is returned, operatorName keeps its empty default.
        if(telephonymanager != null)
            operatorName = telephonymanager.getNetworkOperatorName();
        refreshMenuTitles();
        adManager = new AdManager();
        // Ads are set up only with a network connection. The banner also needs premiumFeatures,
        // while the StartApp ad is loaded either way so the more-apps row can show it.
        if(LockScreenUtils.isNetworkConnected(this))
        {
            if(premiumFeatures)
                adManager.showBanner(this, "YOUR_AD_UNIT_ID", (LinearLayout)findViewById(R.id.mainView));
            adManager.initStartApp(this, "YOUR_APP_ID", "YOUR_APP_KEY");
            adManager.loadStartApp();
        }
        // A failure in screen tracking is printed and does not stop setup.
        try
        {
            LockApplication.trackScreen(this, com.app.free.studio.settings.LockScreenSettings.class.getName());
            ((LockApplication)getApplication()).getTracker(com.app.free.studio.lockscreen.LockApplication.TrackerId.APP_TRACKER).enableAdvertisingIdCollection(true);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        // Registration depends on the flag set just above, so settingsObserver is registered only
        // on the non-listener path.
        useListenerService = LockScreenUtils.isKitKatOrNewer();
        if(!useListenerService)
            settingsObserver.registerObserver(getContentResolver());
    }

    /**
     * Seeds the per-app notification flags once and rechecks notification access when the user
     * comes back from system settings.
     */
    protected void onResume()
    {
        super.onResume();
        try
        {
            SharedPreferences sharedpreferences = LockScreenUtils.getPrefs(this);
            if(!sharedpreferences.getBoolean("key_init_notification_new", false))
            {
                android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
                // messagingPackages is split on commas, and each package name becomes a boolean
                // key set to true. The key_init_notification_new flag is committed in the same
                // edit, so this seeding runs only once.
                String packages[] = LockScreenUtils.messagingPackages.split(",");
                for(int k = 0; k < packages.length; k++)
                    editor.putBoolean(packages[k], true);

                editor.putBoolean("key_init_notification_new", true);
                editor.commit();
            }
            if(useListenerService)
            {
                // Only the listener path is checked here. The other path is refreshed through
                // settingsObserver.
                boolean enabled = NotificationListenerServiceImp.getInstance() != null;
                if(notificationOn != enabled)
                    refreshNotificationState();
            }
            // Stage 2 tells the banner the screen has resumed. Any exception in this method is
            // printed and ignored.
            dispatchLifecycle(2);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    protected void onPause()
    {
        // Stage 1, pause, is sent before super.onPause.
        dispatchLifecycle(1);
        super.onPause();
    }

    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            // The dialog is dismissed before the activity goes away so its window is not leaked.
            if(dialog != null && dialog.isShowing())
                dialog.dismiss();
            LockScreenUtils.getPrefs(this).unregisterOnSharedPreferenceChangeListener(this);
            dialog = null;
            // When the lock screen is disabled but a password is still stored, the password is
            // cleared.
            if(!LockScreenUtils.isScreenEnabled(this) && LockScreenUtils.hasPassword(this))
                LockScreenUtils.clearPassword(this);
            // This checks the same condition as the registration in onCreate.
            if(!useListenerService)
                settingsObserver.unregisterObserver(getContentResolver());
            dispatchLifecycle(3);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Forwards stage codes to the banner: 1 for pause, 2 for resume, 3 for destroy. The null check
     * covers calls made before onCreate has created adManager.
     */
    private void dispatchLifecycle(int stage) {
        if (adManager != null)
            adManager.controlBanner(stage);
    }

    /**
     * Rebuilds menuTitles in place, reusing the list if it already exists.
     */
    private void refreshMenuTitles()
    {
        if(menuTitles == null)
            menuTitles = new ArrayList<String>();
        else
            menuTitles.clear();
        for(Integer titleRes : menuTitleRes)
        {
            menuTitles.add(getString(titleRes.intValue()));
        }

    }

    /**
     * The dialog and its views are inflated on the first call and reused after that. Each call
     * while the dialog is hidden reconfigures it from the title. The rate, system-lock and
     * high-priority titles get message dialogs; any other title gets the text input form. A call
     * while the dialog is already showing does nothing.
     */
    private synchronized void showDialog(final String title)
    {
        try
        {
            if(dialog == null)
            {
                dialog = new Dialog(this, R.style.IPhoneDialog);
                View view = getLayoutInflater().inflate(R.layout.customer_dialog, null);
                dialogEditText = (EditText)view.findViewById(R.id.edit_text);
                dialogMessage = (TextView)view.findViewById(R.id.message);
                dialog.setContentView(view);
                dialogOkButton = (TextView)view.findViewById(R.id.ok);
                dialogCancelButton = (TextView)view.findViewById(R.id.cancel);
                dialogOkButton.setOnClickListener(this);
                dialogCancelButton.setOnClickListener(this);
                dialog.getWindow().setWindowAnimations(R.style.IPhoneAlertDialogWindowAnim);
            }
            if(!dialog.isShowing())
            {
                if(title.equals(getString(R.string.dlg_rate_title)))
                {
                    dialogEditText.setVisibility(View.GONE);
                    dialogMessageRes = R.string.dlg_msg;
                    dialogMessage.setText(dialogMessageRes);
                    dialogMessage.setVisibility(View.VISIBLE);
                    dialogOkButton.setText(R.string.dlg_button_rate);
                    dialogCancelButton.setText(R.string.dlg_button_latter);
                    dialog.setCancelable(true);
                } else
                if(title.equals(getString(R.string.system_lock)))
                {
                    dialogEditText.setVisibility(View.GONE);
                    dialogMessageRes = R.string.disable_system_lock_text;
                    dialogMessage.setText(dialogMessageRes);
                    dialogMessage.setVisibility(View.VISIBLE);
                    dialogOkButton.setText(android.R.string.ok);
                    dialogCancelButton.setText(android.R.string.cancel);
                    dialog.setCancelable(true);
                } else
                if(title.equals(getString(R.string.high_priority)))
                {
                    dialogMessageRes = R.string.dlg_msg_high_priority;
                    dialogMessage.setText(dialogMessageRes);
                    dialogMessage.setVisibility(View.VISIBLE);
                    dialogEditText.setVisibility(View.GONE);
                    dialogOkButton.setText(R.string.ok);
                    dialogCancelButton.setText(R.string.cancel);
                    // Not cancelable, so only OK or Cancel can close it, and both clear
                    // highPriorityPending.
                    dialog.setCancelable(false);
                } else
                {
                    // The input form also uses dlg_msg but hides the message view. Cancel relies
                    // on that hidden view to tell this form apart from the rate dialog.
                    dialogMessageRes = R.string.dlg_msg;
                    dialogEditText.setVisibility(View.VISIBLE);
                    dialogMessage.setVisibility(View.GONE);
                    dialogOkButton.setText(R.string.ok);
                    dialogCancelButton.setText(R.string.cancel);
                    dialog.setCancelable(true);
                }
                // Only three titles prefill the field and set pendingPrefKey. Any other title
                // leaves the field empty and pendingPrefKey unchanged.
                String s = "";
                SharedPreferences sharedpreferences = LockScreenUtils.getPrefs(this);
                if(getString(R.string.device_name).equals(title))
                {
                    s = sharedpreferences.getString("key_device_name", getString(R.string.app_name));
                    pendingPrefKey = "key_device_name";
                    // A stored empty device name is shown as the app name instead.
                    if("".equals(s))
                        s = getString(R.string.app_name);
                } else
                if(getString(R.string.operator_name).equals(title))
                {
                    // A stored empty operator name falls back to the network operator name.
                    s = sharedpreferences.getString("key_operator_name", operatorName);
                    if("".equals(s))
                        s = operatorName;
                    pendingPrefKey = "key_operator_name";
                } else
                if(getString(R.string.lock_text).equals(title))
                {
                    // The lock text default comes from the current slide hint resource.
                    s = sharedpreferences.getString("key_lock_text", getString(LockScreenUtils.getSlideHintResId(this)));
                    pendingPrefKey = "key_lock_text";
                }
                dialogEditText.setText(s);
                ((TextView)dialog.findViewById(R.id.title)).setText(title);
                dialog.show();
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Tests the title against each row string in turn. Any title that matches none of them,
     * including device name, operator name and lock text, ends in showDialog.
     */
    @Override
    public final void onItemSelected(final String title)
    {
        if(getString(R.string.pre_lock_title).equals(title))
        {
            // Starts KeyguardService with extra_preview so it shows the lock screen as a preview.
            Intent intent = new Intent(LockScreenSettings.this, KeyguardService.class);
            intent.putExtra("extra_preview", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(intent);
        } else
        if(getString(R.string.system_lock).equals(title))
            showDialog(getString(R.string.system_lock));
        else
        if(getResources().getString(R.string.security_settings_title).equals(title))
        {
            Class<?> securityScreen = SecuritySettings.class;
            // An existing lock must be verified first: type 1 opens PasswordVerify, type 2 opens
            // PatternVerify, and type 0 or any other value opens SecuritySettings directly.
            switch(LockScreenUtils.getLockType(LockScreenSettings.this))
            {
            default:
                break;

            case 1:
                securityScreen = PasswordVerify.class;
                break;

            case 2:
                securityScreen = PatternVerify.class;
                break;

            case 0:
                securityScreen = SecuritySettings.class;
                break;
            }
            LockScreenUtils.startActivityWithTransition(LockScreenSettings.this, securityScreen, false);
        } else
        if(getString(R.string.lock_style_select).equals(title)) {
            LockScreenUtils.startActivityWithTransition(LockScreenSettings.this, LockStyleSelect.class, false);
        } else
        if(getString(R.string.pin_size).equals(title)) {
            LockScreenUtils.startActivityWithTransition(LockScreenSettings.this, PinSizeSettings.class, false);
        } else
        if(getString(R.string.slide_style).equals(title)) {
            LockScreenUtils.startActivityWithTransition(LockScreenSettings.this, SlideStyleSelect.class, false);
        } else
        if(getString(R.string.title_unlock_sound_setings).equals(title)) {
            LockScreenUtils.startActivityWithTransition(LockScreenSettings.this, UnlockSoundSettings.class, false);
        } else
        if(getString(R.string.unlock_animation).equals(title)) {
            LockScreenUtils.startActivityWithTransition(LockScreenSettings.this, UnlockAnimaton.class, false);
        } else
        if(getString(R.string.notification_center).equals(title)) {
            LockScreenUtils.startActivityWithTransition(LockScreenSettings.this, NotificationCenter.class, false);
        } else
        if(getString(R.string.widget).equals(title)) {
            LockScreenUtils.startActivityWithTransition(LockScreenSettings.this, WidgetSettings.class, false);
        } else
        if(getResources().getString(R.string.share_to).equals(title)) {
            AppLauncher.shareApp(LockScreenSettings.this);
        } else
        if(getResources().getString(R.string.rate_this).equals(title))
        {
            // Setting key_rate also stops onBackPressed from offering the rate dialog.
            LockScreenUtils.putBooleanPref(LockScreenSettings.this, "key_rate", true);
            AppLauncher.rateApp(LockScreenSettings.this);
        } else
        if(getResources().getString(R.string.more_app).equals(title))
            AppLauncher.openMoreApps(LockScreenSettings.this);
        else
        if(getString(R.string.replace_wallpaper).equals(title))
            LockScreenUtils.startActivityWithTransition(LockScreenSettings.this, WallpaperSetings.class, false);
        else
        if(getString(R.string.customer_color).equals(title))
            LockScreenUtils.startActivityWithTransition(LockScreenSettings.this, ColorSettings.class, false);
        else
        if(getString(R.string.text_size).equals(title))
        {
            LockScreenUtils.startActivityWithTransition(LockScreenSettings.this, TextSizeSettings.class, false);
        } else {
            if(getString(R.string.text_font).equals(title)) {
                LockScreenUtils.startActivityWithTransition(LockScreenSettings.this, TextFontSelect.class, false);
            } else {
                if(getString(R.string.notification).equals(title)) {
                    // Opens notification listener settings on the listener path and accessibility
                    // settings otherwise, matching how access is checked.
                    if(useListenerService)
                        NotificationAccess.openNotificationSettings(LockScreenSettings.this);
                    else
                        NotificationAccess.openAccessibilitySettings(LockScreenSettings.this);
                }
                else
                if(getString(R.string.display).equals(title))
                    LockScreenUtils.startActivityWithTransition(LockScreenSettings.this, DisplaySettings.class, false);
                else
                if(getString(R.string.more).equals(title))
                    LockScreenUtils.startActivityWithTransition(LockScreenSettings.this, MoreSettings.class, false);
                else
                if(getString(R.string.theme_select).equals(title)) {
                    // The key_set_theme extra opens IosWallpaper for theme choice rather than
                    // wallpaper choice.
                    Intent intent = new Intent();
                    intent.putExtra("key_set_theme", true);
                    intent.setClass(LockScreenSettings.this, IosWallpaper.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else
                {
                    showDialog(title);
                }
            }
        }
    }

    /**
     * Runs from onResume and from the observer's runnable. It updates the row only when the access
     * state has actually changed.
     */
    private void refreshNotificationState()
    {
        boolean enabled;
        if(useListenerService)
        {
            enabled = NotificationListenerServiceImp.getInstance() != null;
        } else
        {
            enabled = NotificationAccess.isEnabled(notificationServiceName, this);
        }
        if(notificationOn != enabled)
        {
            notificationOn = enabled;
            ListView listview = (ListView)findViewById(R.id.list);
            // The stored notificationItemIndex locates the row, so it must still match the list
            // built in onCreate.
            BaseAdapter baseadapter = (BaseAdapter)listview.getAdapter();
            ((SettingsItemAdapter.ListItem)baseadapter.getItem(notificationItemIndex)).valueRes = enabled ? R.string.notification_on : R.string.notification_off;
            baseadapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatches on the text shown in the row's textValue view, not on the position. The more-apps
     * and love lock rows are handled here.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        String title = ((TextView)view.findViewById(R.id.textValue)).getText().toString();

        if(title.equals(getString(R.string.mroe_apps)))
        {
            if(adManager != null)
                adManager.showStartApp();
        } else
        if(title.equals(loveLockTitle))
        {
            // Opens the app's store page and sets interestedKey, which hides this row on the next
            // onCreate.
            AppLauncher.openMarket(LockScreenSettings.this, loveLockPackage);
            LockScreenUtils.putBooleanPref(LockScreenSettings.this, interestedKey, true);
        } else
        {
            chooseItem(title);
        }
    }

    /**
     * Handles the title bar (which closes the screen) and the two buttons of the shared dialog.
     */
    public void onClick(View v)
    {
        switch (v.getId()) {
        case R.id.title:
            finish();
            break;
        case R.id.ok:
            // Each OK dismisses the dialog and clears highPriorityPending before acting on it.
            dialog.dismiss();
            highPriorityPending = false;
            // The rate dialog is recognised by the OK button's label, which showDialog sets to
            // dlg_button_rate only in that mode.
            String rateButtonText = ((TextView)v).getText().toString();
            if(rateButtonText.equals(getString(R.string.dlg_button_rate)))
            {
                LockScreenUtils.putBooleanPref(LockScreenSettings.this, "key_rate", true);
                AppLauncher.rateApp(LockScreenSettings.this);
                finish();
            } else
            if(dialogMessageRes == R.string.dlg_msg_high_priority)
            {
                // Accepting high priority sends KeyguardService the FOREGROUND action.
                Intent intent = new Intent("com.app.free.studio.FOREGROUND");
                intent.setClass(LockScreenSettings.this, KeyguardService.class);
                startService(intent);
            } else
            if(dialogMessageRes == R.string.disable_system_lock_text) {
                try
                {
                    Intent intent;
                    intent = new Intent();
                    // Opens the system screen for setting a new lock. If no activity handles the
                    // intent, the exception is printed.
                    intent.setAction("android.app.action.SET_NEW_PASSWORD");
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                catch(Exception exception)
                {
                    exception.printStackTrace();
                }
            } else
            if(!"".equals(dialogEditText.getText().toString()))
            {
                // Non-empty input is stored under pendingPrefKey. A new device name also updates
                // the screen title right away.
                LockScreenUtils.putStringPref(LockScreenSettings.this, pendingPrefKey, dialogEditText.getText().toString());
                if("key_device_name".equals(pendingPrefKey))
                    setScreenTitle(dialogEditText.getText().toString());
            } else
            {
                // Empty input resets the key to its default: the slide hint for lock text, the app
                // name for device name, the network operator name for operator name. For example,
                // clearing the operator field and pressing OK stores the current operatorName.
                String defaultText = "";
                if("key_lock_text".equals(pendingPrefKey))
                    defaultText = getString(LockScreenUtils.getSlideHintResId(LockScreenSettings.this));
                else
                if("key_device_name".equals(pendingPrefKey))
                {
                    defaultText = getString(R.string.app_name);
                    setScreenTitle(defaultText);
                } else
                if("key_operator_name".equals(pendingPrefKey))
                    defaultText = operatorName;
                LockScreenUtils.putStringPref(LockScreenSettings.this, pendingPrefKey, defaultText);
            }

            break;
        case R.id.cancel:
            dialog.dismiss();
            highPriorityPending = false;
            // Declining high priority writes key_high_priority as false, and the list is redrawn
            // so the switch shows it off.
            if(dialogMessageRes == R.string.dlg_msg_high_priority)
            {
                LockScreenUtils.putBooleanPref(LockScreenSettings.this, "key_high_priority", false);
                BaseAdapter baseadapter = (BaseAdapter)((ListView)findViewById(R.id.list)).getAdapter();
                baseadapter.notifyDataSetChanged();
            } else
            // Closing the rate dialog leaves the screen
            if(dialogMessageRes == R.string.dlg_msg && dialogMessage.getVisibility() == View.VISIBLE)
                finish();
            break;

        default:
            break;
        }
    }


    /**
     * Picks a branch by changed key. Most branches recompute a label, write it into the remembered
     * row and redraw. The others talk to KeyguardService, system settings or the background.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedpreferences, String key)
    {
        BaseAdapter baseadapter = (BaseAdapter)((ListView)findViewById(R.id.list)).getAdapter();
        if(key.equals("key_password") || key.equals("lock_pattern"))
        {
            // Either a password or a pattern change can alter the lock type, so both keys refresh
            // the security row.
            securityStyle = LockScreenUtils.getLockType(this);
            String securityText = getResources().getStringArray(R.array.security_settings)[LockScreenUtils.getLockTypeForMode(this, securityStyle)];
            ((SettingsItemAdapter.ListItem)baseadapter.getItem(securityItemIndex)).valueText = securityText;
            baseadapter.notifyDataSetChanged();
        } else
        if(key.equals("key_ios_style"))
        {
            int lockStyle = LockScreenUtils.getIosStyle(this);
            String lockStyleText = getResources().getStringArray(R.array.lock_style)[lockStyle];
            ((SettingsItemAdapter.ListItem)baseadapter.getItem(0)).valueText = lockStyleText;
            baseadapter.notifyDataSetChanged();
        } else
        if(key.equals("key_slide_stye"))
        {
            slideStyle = LockScreenUtils.getSlideStyle(this);
            String slideStyleText = getResources().getStringArray(R.array.slide_style)[slideStyle];
            ((SettingsItemAdapter.ListItem)baseadapter.getItem(slideStyleItemIndex)).valueText = slideStyleText;
            baseadapter.notifyDataSetChanged();
        } else
        if(key.equals("key_unlokc_sound"))
        {
            int unlockSound = LockScreenUtils.getUnlockSound(this);
            String unlockSoundText;
            // Uses the same cut-off as onCreate: with ten ring sounds, a value of 11 shows
            // Ring_11.
            if(unlockSound > ringSounds.length)
                unlockSoundText = "Ring_11";
            else
                unlockSoundText = getResources().getStringArray(R.array.unlock_sound)[unlockSound];
            ((SettingsItemAdapter.ListItem)baseadapter.getItem(unlockSoundItemIndex)).valueText = unlockSoundText;
            baseadapter.notifyDataSetChanged();
        } else
        if(key.equals("key_unlock_animation_style"))
        {
            unlockAnimationStyle = LockScreenUtils.getUnlockAnimationStyle(this);
            String animationText = getResources().getStringArray(R.array.unlock_animation)[unlockAnimationStyle];
            ((SettingsItemAdapter.ListItem)baseadapter.getItem(unlockAnimationItemIndex)).valueText = animationText;
            baseadapter.notifyDataSetChanged();
        } else
        if(key.equals("key_widget_name"))
        {
            String widgetName = LockScreenUtils.getWidgetName(this);
            ((SettingsItemAdapter.ListItem)baseadapter.getItem(widgetItemIndex)).valueText = widgetName;
            baseadapter.notifyDataSetChanged();
        } else
        if(key.equals("key_time_format"))
        {
            // The system setting receives 24 or 12 to match the switch, falling back to the
            // current system format if the key is missing.
            boolean use24Hour = sharedpreferences.getBoolean("key_time_format", LockScreenUtils.is24HourFormat(this));
            android.content.ContentResolver contentresolver = getContentResolver();
            String timeFormat;
            if(use24Hour)
                timeFormat = "24";
            else
                timeFormat = "12";
            Settings.System.putString(contentresolver, "time_12_24", timeFormat);
        } else
        if(key.equals("key_high_priority"))
        {
            // Turning high priority on shows the confirm dialog 300 ms later. removeCallbacks and
            // the pending flag keep at most one post queued.
            if(LockScreenUtils.getBooleanPref(this, "key_high_priority", false))
            {
                if(!highPriorityPending)
                {
                    highPriorityPending = true;
                    handler.removeCallbacks(highPriorityRunnable);
                    handler.postDelayed(highPriorityRunnable, 300L);
                }
            } else
            {
                Intent intent = new Intent();
                intent.setClass(this, KeyguardService.class);
                // Turning it off sends BACKGROUND on API level 18 and higher, and FOREGROUND below
                // that.
                if(Integer.valueOf(Build.VERSION.SDK).intValue() >= 18)
                    intent.setAction("com.app.free.studio.BACKGROUND");
                else
                    intent.setAction("com.app.free.studio.FOREGROUND");
                startService(intent);
            }
        } else
        if(key.equals("key_enable_screen"))
        {
            Intent intent = new Intent();
            intent.setClass(this, KeyguardService.class);
            // Disabling the lock screen stops KeyguardService. When the screen timeout index is
            // above 0, it also removes this app's device admin if that admin is active.
            if(!LockScreenUtils.getBooleanPref(this, "key_enable_screen", true))
            {
                stopService(intent);
                if(LockScreenUtils.getScreenTimeOutIndex(this) > 0)
                {
                    DevicePolicyManager devicepolicymanager = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
                    ComponentName componentname = new ComponentName(this, DevicePolicy.class);
                    if(devicepolicymanager.isAdminActive(componentname))
                        devicepolicymanager.removeActiveAdmin(componentname);
                }
            } else
            {
                startService(intent);
            }
        } else
        if(key.equals("key_set_theme"))
        {
            // The theme index, default 1, picks a background from IosWallpaper.WALLPAPER_IDS.
            int themeIndex = LockScreenUtils.getIntPref(this, "key_set_theme", 1);
            findViewById(R.id.backgroud_id).setBackgroundResource(IosWallpaper.WALLPAPER_IDS[themeIndex]);
        }
    }

    /**
     * Before the user has rated, the first back press only clears key_first_running and closes the
     * screen; later presses show the rate dialog. Once key_rate is set, back simply closes the
     * screen. If anything throws, the default back handling runs.
     */
    public void onBackPressed()
    {
        try
        {
            if(!LockScreenUtils.getBooleanPref(this, "key_rate", false))
               if(LockScreenUtils.getBooleanPref(this, "key_first_running", true)) {
                    LockScreenUtils.putBooleanPref(this, "key_first_running", false);
                    finish();
               } else
                   showDialog(getString(R.string.dlg_rate_title));
            else
                finish();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            super.onBackPressed();
        }
    }

    /**
     * Refreshes the notification row when accessibility settings change.
     */
    private static final class NotificationRowObserver extends SettingsObserver {

        /**
         * Holds the activity so changes can be forwarded to its uiHandler and refresh runnable.
         */
        private LockScreenSettings owner;

        NotificationRowObserver(LockScreenSettings owner, Handler handler) {
            super(handler);
            this.owner = owner;
        }

        @Override
        public final void onChange(boolean selfChange, Uri uri) {
            // Removing the queued runnable before posting it means a burst of changes leads to one
            // refreshNotificationState call.
            owner.uiHandler.removeCallbacks(owner.refreshNotificationRunnable);
            owner.uiHandler.post(owner.refreshNotificationRunnable);
        }

        @Override
        public final void onChange(boolean selfChange) {
            // The overload without a Uri does the same removal and repost.
            owner.uiHandler.removeCallbacks(owner.refreshNotificationRunnable);
            owner.uiHandler.post(owner.refreshNotificationRunnable);
        }
    }
}
