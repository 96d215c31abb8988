/*
 * Drives the settings side of the app under Robolectric, starting from the launcher intent. Each
 * test opens the LockScreenSettings list, clicks rows by their title text and follows each screen
 * the app starts by building it from the recorded intent. It then checks the preferences that the
 * LockScreenUtils readers return. Started-activity intents are taken from one queue in the order
 * the app started them, so every expect or next call must match the next screen the app opened.
 * Posted work runs only when a test advances the main looper with idle.
 */
package com.app.free.studio;

import static org.junit.Assert.*;
import static com.app.free.studio.lockscreen.LockScreenUtils.*;
import static com.app.free.studio.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.*;
import android.graphics.Color;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import com.app.free.studio.customer.SettingsItemAdapter.ListItem;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.DevicePolicy;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.settings.*;
import com.app.free.studio.view.IosSwitch;
import com.app.free.studio.view.LockPatternView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** The settings-side jobs, from the launcher, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // same sandbox as StartTest: the native stand-in loads once per JVM
public class SettingsJobsTest {
    /**
     * The test application; every preference these tests write or assert is read through it.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Clears the shared ad listener, then shows the interstitial, so a loaded ad is used up and
     * later row clicks open their screen without the ad delay tested in
     * loadedAdShowsBeforeTheChosenRowOpens.
     */
    @Before
    public void dropAd() {
        defaultState.setListener(null);
        defaultState.showInterstitial();
    }

    @Test
    public void launcherListsRowsOpensScreenAndBackAsksForRating() {
        // The launcher intent must resolve to the settings list itself.
        is(LockScreenSettings.class, ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()));
        LockScreenSettings s = launch(false);
        assertEquals(str(R.string.app_name), txt(s.findViewById(R.id.title)));
        assertTrue(((ListView) s.findViewById(R.id.list)).getCount() > 20);
        // Row 1 of the slide style screen must store 1 under the key spelled "key_slide_stye",
        // which is the key the app uses.
        click(s, R.string.slide_style);
        clickAt(next(SlideStyleSelect.class), 1);
        assertEquals(1, getIntPref(ctx, "key_slide_stye", -1));
        // Choosing a style starts the list again, and the row's value text then shows entry 1 of
        // the same string array.
        expect(LockScreenSettings.class);
        assertEquals(arr(R.array.slide_style, 1), item(s, str(R.string.slide_style)).valueText);

        // On the first run, Back closes the list with no dialog and stores key_first_running as
        // false.
        s.onBackPressed();
        assertTrue(s.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(getBooleanPref(ctx, "key_first_running", true));
        // Once key_first_running is false, Back shows the rate dialog instead of finishing; Cancel
        // then finishes and leaves key_rate false.
        LockScreenSettings again = launch(false);
        again.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertFalse(again.isFinishing());
        assertEquals(str(R.string.dlg_button_rate), txt(rate.findViewById(R.id.ok)));
        rate.findViewById(R.id.cancel).performClick();
        assertTrue(again.isFinishing());
        assertFalse(getBooleanPref(ctx, "key_rate", false));
    }

    @Test
    public void enableSwitchStartsAndStopsServiceAndBootStartsIt() throws Exception {
        LockScreenSettings s = launch(false);
        // Opening the list starts KeyguardService; the loop below drains any other starts so later
        // checks see only the ones the switch makes.
        is(KeyguardService.class, app().getNextStartedService());
        while (app().getNextStartedService() != null) ;
        ListView list = (ListView) s.findViewById(R.id.list);
        // ListView children cover only the visible rows, so the adapter position is shifted by the
        // first visible position to find the child view.
        View row = list.getChildAt(indexOf(s, str(R.string.enable_screen_title)) - list.getFirstVisiblePosition());
        IosSwitch sw = (IosSwitch) row.findViewById(R.id.ios_switch);
        // The first click turns the lock off and stops the service, and the second click turns it
        // back on; idle lets the posted change run before each check.
        sw.performClick();
        idle(1000);
        assertFalse(isScreenEnabled(ctx));
        is(KeyguardService.class, app().getNextStoppedService());
        sw.performClick();
        idle(1000);
        assertTrue(isScreenEnabled(ctx));
        is(KeyguardService.class, app().getNextStartedService());
        long t = SystemClock.uptimeMillis(); // a short drag of the thumb leaves the switch on
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 10, 0));
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 25, 10, 0));
        sw.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 25, 10, 0));
        idle(1000);
        assertTrue(isScreenEnabled(ctx));

        Intent bootIntent = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Takes the first receiver the manifest registers for BOOT_COMPLETED and creates it by
        // reflection, so the test needs no class name.
        String receiver = ctx.getPackageManager().queryBroadcastReceivers(bootIntent, 0).get(0).activityInfo.name;
        BroadcastReceiver boot = (BroadcastReceiver) Class.forName(receiver).newInstance();
        boot.onReceive(ctx, bootIntent);
        // While the lock is enabled, boot starts the service with extra_lock set to true.
        assertTrue(is(KeyguardService.class, app().getNextStartedService()).getBooleanExtra("extra_lock", false));
        // With key_enable_screen false, the same broadcast must start nothing; the loop after this
        // line empties the stop queue first.
        putBooleanPref(ctx, "key_enable_screen", false);
        while (app().getNextStoppedService() != null) ;
        boot.onReceive(ctx, bootIntent);
        assertNull(app().getNextStartedService());
    }

    @Test
    public void pinSetConfirmSixDigitsAndClear() {
        LockScreenSettings s = launch(false);
        click(s, R.string.security_settings_title);
        // Row 1 sets a four-digit PIN; row 2, used below, sets a six-digit one.
        clickAt(next(SecuritySettings.class), 1);
        PasswordVerify pin = next(PasswordVerify.class);
        type(pin, "1234");
        assertEquals(str(R.string.re_enter_your_password), txt(pin.findViewById(R.id.enter_passcode)));
        // A mismatched second entry shows the retry text and stores nothing.
        type(pin, "1235");
        assertEquals(str(R.string.password_try_again), txt(pin.findViewById(R.id.enter_passcode)));
        assertEquals("", getStringPref(ctx, "key_password", ""));
        // The first entry survives the mismatch, so typing 1234 again confirms it and stores it.
        type(pin, "1234");
        assertEquals("1234", getStringPref(ctx, "key_password", ""));
        expect(LockScreenSettings.class);

        // Builds a fresh SecuritySettings directly instead of reaching it through the list.
        clickAt(Robolectric.buildActivity(SecuritySettings.class).setup().get(), 2);
        PasswordVerify six = next(PasswordVerify.class);
        assertEquals(View.VISIBLE, six.findViewById(R.id.pin_step_6).getVisibility());
        // Four digits do not complete a six-digit PIN, so the prompt must not move on to re-entry;
        // the added "56" completes 123456, and the next 123456 confirms it.
        type(six, "1234");
        assertNotEquals(str(R.string.re_enter_your_password), txt(six.findViewById(R.id.enter_passcode)));
        type(six, "56");
        type(six, "123456");
        assertEquals("123456", getStringPref(ctx, "key_password", ""));
        expect(LockScreenSettings.class);
        // The list s, still alive, now shows entry 2 of the security settings array.
        assertEquals(arr(R.array.security_settings, 2), item(s, str(R.string.security_settings_title)).valueText);

        // The default "x" makes each check prove that an empty string was stored, not that the key
        // is missing; row 0 clears both the PIN and the pattern.
        putStringPref(ctx, "lock_pattern", "0125");
        clickAt(Robolectric.buildActivity(SecuritySettings.class).setup().get(), 0);
        assertEquals("", getStringPref(ctx, "key_password", "x"));
        assertEquals("", getStringPref(ctx, "lock_pattern", "x"));
        expect(LockScreenSettings.class);
    }

    @Test
    public void patternSetTwiceReplacesPinAndMismatchDoesNotStore() {
        putStringPref(ctx, "key_password", "1234");
        LockScreenSettings s = launch(false);
        click(s, R.string.security_settings_title);
        // A stored PIN must be entered before the security settings open.
        type(next(PasswordVerify.class), "1234");
        clickAt(next(SecuritySettings.class), 3);
        PatternVerify pv = next(PatternVerify.class);
        LockPatternView v = (LockPatternView) pv.findViewById(R.id.lock_pattern_view);
        // Cells 0, 1 and 2 form the top row and cell 5 is the middle row's right end, so the
        // pattern is stored as "0125".
        drawPattern(v, 0, 1, 2, 5);
        assertEquals(str(R.string.pattern_again), txt(pv.findViewById(R.id.enter_passcode)));
        // A second drag that differs from the first shows the mismatch text and changes neither
        // key.
        drawPattern(v, 0, 1, 2, 4);
        assertEquals(str(R.string.pattern_mismatch), txt(pv.findViewById(R.id.enter_passcode)));
        assertEquals("", getStringPref(ctx, "lock_pattern", ""));
        assertEquals("1234", getStringPref(ctx, "key_password", ""));
        // Advances the looper past the mismatch before drawing again.
        idle(1000);
        drawPattern(v, 0, 1, 2, 5);
        assertEquals("0125", getStringPref(ctx, "lock_pattern", ""));
        // Saving a pattern clears the PIN, so the "x" default must not come back.
        assertEquals("", getStringPref(ctx, "key_password", "x"));
        expect(LockScreenSettings.class);
    }

    @Test
    public void appearanceScreensStoreWhatTheLockScreenReads() {
        // Presets a size so that pressing OK on the untouched size dialog later must keep exactly
        // 0.7.
        putFloatPref(ctx, "key_clock_size", 0.7f);
        LockScreenSettings s = launch(false);
        click(s, R.string.unlock_animation);
        clickAt(next(UnlockAnimaton.class), 3);
        assertEquals(3, getUnlockAnimationStyle(ctx));
        expect(LockScreenSettings.class);

        click(s, R.string.customer_color);
        ColorSettings colors = next(ColorSettings.class);
        ListView swatches = (ListView) colors.findViewById(R.id.list);
        ViewGroup frame = (ViewGroup) swatches.getParent();
        int at = frame.indexOfChild(swatches);
        frame.removeView(swatches); // the rows leave the window and come back
        frame.addView(swatches, at);
        for (int button : new int[] {R.id.cancel, R.id.ok}) { // Cancel stores nothing, OK the picked colour
            clickAt(colors, 0);
            Dialog picker = ShadowDialog.getLatestDialog();
            ((SeekBar) picker.findViewById(R.id.sat_bar)).setProgress(100);
            ((SeekBar) picker.findViewById(R.id.hue_bar)).setProgress(120);
            picker.findViewById(button).performClick();
            // Cancel runs first, so 0 proves nothing was stored; OK with hue 120 and full
            // saturation must store Color.GREEN, which is opaque pure green.
            assertEquals(button == R.id.ok ? Color.GREEN : 0, getIntPref(ctx, "key_clock_color", 0));
            idle(100); // the swatch takes the new colour
        }

        click(s, R.string.text_size);
        clickAt(next(TextSizeSettings.class), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(0.7f, getFloatPref(ctx, "key_clock_size", 0f), 0f);

        putIntPref(ctx, "key_ios_style", 1); // Back from the lock styles keeps the stored one
        Robolectric.buildActivity(LockStyleSelect.class).setup().get().onBackPressed();
        assertEquals(1, getIosStyle(ctx));
        Robolectric.buildActivity(UnlockSoundSettings.class).setup().pause().stop().destroy(); // left at once
        // Runs any work the destroyed screen posted; the test passes as long as nothing throws.
        idle(500);
    }

    @Test
    public void widgetPickedWhileTheScreenIsRebuiltIsStored() {
        // The old widget id 3 must be replaced by the picked id 7 and its label.
        putIntPref(ctx, "key_widget_id", 3);
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.example.clock", "com.example.clock.Widget");
        info.label = "Clock";
        shadowOf(AppWidgetManager.getInstance(ctx)).addBoundWidget(7, info);
        ActivityController<WidgetSettings> w = Robolectric.buildActivity(WidgetSettings.class).setup();
        clickAt(w.get(), 1);
        Intent pick = started();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
        w.recreate(); // the result comes before the service binds
        // The result is delivered to the recreated activity, not the one that started the pick.
        shadowOf(w.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
        assertEquals(7, getWidgetId(ctx));
        assertEquals("Clock", getWidgetName(ctx));
    }

    @Test
    public void moreSettingsStoreTimesAskForAdminAndUninstall() {
        LockScreenSettings s = launch(false);
        click(s, R.string.more);
        MoreSettings more = next(MoreSettings.class);
        clickAt(more, 0);
        clickAt(next(LockScreenTime.class), 2);
        assertEquals(2, getIntPref(ctx, "key_lock_screen_time", -1));
        expect(MoreSettings.class);

        clickAt(more, 1);
        // Keeps the controller so that pause and resume can re-run the screen's admin check.
        ActivityController<ScreenTimeOut> time = nextCtl(ScreenTimeOut.class);
        clickAt(time.get(), 3);
        // Timeout row 3 asks for device admin rights for DevicePolicy but stores 3 at once.
        Intent admin = started();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, admin.getAction());
        ComponentName policy = new ComponentName(ctx, DevicePolicy.class);
        assertEquals(policy, admin.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertEquals(3, getIntPref(ctx, "key_screen_time_out", -1));
        time.pause().resume(); // refused
        // On resume without active admin rights, the stored value drops back to 0.
        assertEquals(0, getIntPref(ctx, "key_screen_time_out", -1));
        clickAt(time.get(), 3);
        assertNotNull(started());
        shadowOf((DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(policy);
        time.pause().resume();
        // With DevicePolicy active, the same resume keeps 3.
        assertEquals(3, getIntPref(ctx, "key_screen_time_out", -1));

        clickAt(more, 2);
        // Confirming the uninstall dialog starts ACTION_DELETE for this package's own package:
        // URI.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        Intent delete = started();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:" + ctx.getPackageName(), delete.getDataString());
    }

    @Test
    public void shareRateAndMoreAppsOpenTheMarket() {
        LockScreenSettings s = launch(false);
        click(s, R.string.share_to);
        // Share starts a chooser, and the SEND intent it wraps is read from EXTRA_INTENT.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(ctx.getPackageName()));
        click(s, R.string.rate_this);
        Intent rate = started();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + ctx.getPackageName(), rate.getDataString());
        // Opening the rate page also stores key_rate, which stops the rate dialog on Back.
        assertTrue(getBooleanPref(ctx, "key_rate", false));
        click(s, R.string.more_app);
        Intent more = started();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals("market", more.getData().getScheme());
    }

    @Test
    public void licenceCheckClosesSettingsAfterThreeSeconds() {
        long start = SystemClock.uptimeMillis();
        LockScreenSettings s = launch(false);
        // Advances the clock to exactly 2999 ms after start, whatever the launch itself used; for
        // example, if launch moved uptime by 40 ms, this idles 2959 ms, and the next 1 ms reaches
        // 3000 ms, where the list must finish.
        idle(start + 2999 - SystemClock.uptimeMillis());
        assertFalse(s.isFinishing());
        idle(1);
        assertTrue(s.isFinishing());
    }

    @Test
    public void loadedAdShowsBeforeTheChosenRowOpens() {
        // Keeps the loaded ad, so a row click must first show the loading view, hide the content
        // and start no screen.
        LockScreenSettings s = launch(true);
        assertTrue(defaultState.isInterstitialLoaded());
        click(s, R.string.slide_style);
        assertEquals(View.VISIBLE, s.findViewById(R.id.loading).getVisibility());
        assertEquals(View.INVISIBLE, s.findViewById(R.id.view_content).getVisibility());
        assertNull(started());
        // After 1500 ms the ad has been shown and used up, the content is back and the chosen
        // screen has started.
        idle(1500);
        assertFalse(defaultState.isInterstitialLoaded());
        assertEquals(View.VISIBLE, s.findViewById(R.id.view_content).getVisibility());
        ActivityController<SlideStyleSelect> style = nextCtl(SlideStyleSelect.class);
        // a new list opened before the sub-screen is destroyed
        LockScreenSettings again = launch(true);
        // Destroying the older sub-screen after a second list opened must not stop that list from
        // opening its next row.
        style.pause().stop().destroy();
        click(again, R.string.unlock_animation);
        idle(1500);
        ActivityController<UnlockAnimaton> anim = nextCtl(UnlockAnimaton.class);
        // a list destroyed after the sub-screen chose a row
        ActivityController<LockScreenSettings> list = Robolectric.buildActivity(LockScreenSettings.class).setup();
        clickAt(anim.get(), 2);
        // The choice made in the sub-screen must still be stored even though a list was destroyed
        // before the looper ran.
        list.pause().stop().destroy();
        idle(1500);
        assertEquals(2, getUnlockAnimationStyle(ctx));
    }

    @Test
    public void emptyDialogTextStoresTheDefault() {
        // Gives telephony an operator name, so an empty operator field has a value to fall back
        // to.
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Op Net");
        LockScreenSettings s = launch(false);
        edit(s, R.string.lock_text, "Hello");
        assertEquals("Hello", getStringPref(ctx, "key_lock_text", ""));
        edit(s, R.string.lock_text, "");
        // Empty lock text is stored as the slide-to-unlock string, and an empty operator name as
        // the network operator's name.
        assertEquals(str(R.string.slide_to_unlock), getStringPref(ctx, "key_lock_text", ""));
        edit(s, R.string.operator_name, "");
        assertEquals("Op Net", getStringPref(ctx, "key_operator_name", ""));
    }

    /**
     * Opens the list through the launcher intent and, unless keepAd is set, uses up the ad so
     * clicks open screens directly.
     */
    private LockScreenSettings launch(boolean keepAd) {
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        LockScreenSettings s = Robolectric.buildActivity(LockScreenSettings.class, launch).setup().get();
        if (!keepAd) dropAd();
        return s;
    }

    /**
     * Opens the row's text dialog, which must be the latest dialog, enters the value and presses
     * OK.
     */
    private void edit(LockScreenSettings s, int row, String value) {
        click(s, row);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edit_text)).setText(value);
        d.findViewById(R.id.ok).performClick();
    }

    private ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    private String str(int id) {
        return ctx.getString(id);
    }

    private String arr(int id, int i) {
        return ctx.getResources().getStringArray(id)[i];
    }

    /**
     * Takes the next intent from the queue of started activities, or null when the queue is empty.
     */
    private Intent started() {
        return app().getNextStartedActivity();
    }

    /**
     * Checks the target class and returns the same intent, so callers can chain on its extras.
     */
    private static Intent is(Class<?> cls, Intent i) {
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private Intent expect(Class<?> cls) {
        return is(cls, started());
    }

    // builds the screen the app just started
    private <T extends Activity> ActivityController<T> nextCtl(Class<T> cls) {
        // Passes the started intent on, so the built screen sees the extras the app gave it.
        return Robolectric.buildActivity(cls, expect(cls)).setup();
    }

    private <T extends Activity> T next(Class<T> cls) {
        return nextCtl(cls).get();
    }

    private static ListAdapter adapter(Activity a) {
        return ((ListView) a.findViewById(R.id.list)).getAdapter();
    }

    /**
     * Renders every adapter row and compares its textValue with the title; returns the first match
     * and fails the test if no row matches.
     */
    private static int indexOf(Activity a, String title) {
        ListAdapter ad = adapter(a);
        for (int i = 0; i < ad.getCount(); i++)
            if (title.equals(txt(ad.getView(i, null, null).findViewById(R.id.textValue)))) return i;
        throw new AssertionError("no row " + title);
    }

    private static ListItem item(Activity a, String title) {
        return (ListItem) adapter(a).getItem(indexOf(a, title));
    }

    private void click(Activity a, int title) {
        clickAt(a, indexOf(a, str(title)));
    }

    /**
     * Clicks with a freshly rendered row view, using position i as both position and id, so rows
     * outside the visible area can be clicked as well.
     */
    private static void clickAt(Activity a, int i) {
        ListView list = (ListView) a.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    private static String txt(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Presses the digit keys anywhere in the window, then runs 100 ms of posted work, so each
     * check sees the screen's reaction.
     */
    private static void type(Activity pin, String digits) {
        typePin(pin.getWindow().getDecorView(), digits);
        idle(100);
    }
}
