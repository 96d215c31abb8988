/*
 * Robolectric tests that set preferences, start KeyguardService with a chosen intent extra and
 * then treat the newest window as the lock screen. start builds, binds and starts the service;
 * lock, pager and pageOf find views in that window, while drag and touch drive them. vibrated
 * reads the total vibration time. Each test then idles for a set number of milliseconds and
 * asserts on window presence, view state, started activities or changes driven by broadcasts.
 */
package com.app.free.studio;

import static org.junit.Assert.*;
import static com.app.free.studio.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.app.free.studio.customer.LockableViewPager;
import com.app.free.studio.customer.SecondPager;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.settings.LockScreenSettings;
import com.app.free.studio.settings.TextActivity;
import com.app.free.studio.view.LockManagerView;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SignalStrengthBuilder;

/** The lock window's jobs, driven through KeyguardService and the window's own views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private KeyguardService service;

    /**
     * A null extra starts the service with a bare intent; otherwise the named extra is set to
     * true.
     */
    private View start(String extra) {
        ServiceController<KeyguardService> c = Robolectric.buildService(KeyguardService.class,
                extra == null ? new Intent() : new Intent().putExtra(extra, true)).create();
        service = c.get();
        // Binding to KeyguardService then returns this instance's binder, so code that binds to it
        // reaches the same service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KeyguardService.class), service.onBind(null));
        // Flags 0 and start id 1 run one start command after create.
        c.startCommand(0, 1);
        idle(0);
        // Null when the start added no window, which the screen-off test relies on.
        return lock();
    }

    private View lock() {
        List<View> w = windows();
        // The last window in the list is taken as the newest one.
        return w.isEmpty() ? null : w.get(w.size() - 1);
    }

    private static ViewPager pager(View lock) {
        // The pager is the first child of viewpagerLayout.
        return (ViewPager) ((ViewGroup) lock.findViewById(R.id.viewpagerLayout)).getChildAt(0);
    }

    /** Drags the pager by a share of its width; positive shows the page on the left. */
    private static void drag(ViewPager pager, float share) {
        // A fake drag is begun only once, so later calls add to the same drag: the slide test's
        // -0.3 then +0.6 nets +0.3.
        if (!pager.isFakeDragging())
            pager.beginFakeDrag();
        pager.fakeDragBy(share * pager.getWidth());
    }

    /** Page index of a page view, from its place left or right of the centre page (item 1). */
    private static int pageOf(ViewPager pager, View page) {
        View centre = pager.findViewById(R.id.backgroud);
        // The offset from the centre page in page widths, plus 1: with 1080 px pages, a page 1080
        // px right of the centre is item 2 and 1080 px left is item 0.
        return 1 + Math.round((float) (page.getLeft() - centre.getLeft()) / pager.getWidth());
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time 0 and meta state 0; only action and position matter to the views under test.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private long vibrated() {
        // Total milliseconds vibrated so far, as recorded by the vibrator shadow.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void previewAddsLockWindow() {
        // Turning the lock screen off does not stop a preview from adding its window.
        LockScreenUtils.putBooleanPref(app, "key_enable_screen", false);
        View lock = start("extra_preview");
        assertEquals(1, windows().size());
        assertTrue(lock.findViewById(R.id.lockview) instanceof LockManagerView);
        assertNotNull(lock.findViewById(R.id.viewpagerLayout));
    }

    @Test
    public void screenOffShowsLockAfterDelay() {
        // The test expects setting 2 to give exactly 15000 ms between screen off and the lock
        // window.
        LockScreenUtils.putIntPref(app, "key_lock_screen_time", 2);
        // Without an extra, starting the service adds no window yet.
        assertNull(start(null));
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Still no window after 14999 ms, and one after the next millisecond.
        idle(14999);
        assertTrue(windows().isEmpty());
        idle(1);
        assertTrue(lock().findViewById(R.id.lockview) instanceof LockManagerView);
    }

    @Test
    public void slideTowardPinSideUnlocksInEachStyle() {
        // Styles 0 and 1 use LockableViewPager and 2 and 3 SecondPager; even styles put the PIN
        // page at item 2, odd styles at item 0.
        for (int style = 0; style < 4; style++) {
            LockScreenUtils.putIntPref(app, "key_slide_stye", style);
            View lock = start("extra_preview");
            ViewPager pager = pager(lock);
            assertEquals(style < 2 ? LockableViewPager.class : SecondPager.class, pager.getClass());
            int pin = pageOf(pager, lock.findViewById(R.id.ios7_pin_password));
            assertEquals("style " + style, style % 2 == 0 ? 2 : 0, pin);
            // Every style opens on the centre item.
            assertEquals(1, pager.getCurrentItem());
            // A positive share shows the left page, so moving toward a PIN page at item 0 is +0.3.
            float towardPin = pin == 0 ? 0.3f : -0.3f;
            // Dragging 0.3 of a width away from the PIN page keeps the lock.
            drag(pager, -towardPin);
            idle(0);
            assertTrue("style " + style, windows().contains(lock));
            // Twice the share back leaves the pager 0.3 past centre toward the PIN page, which
            // removes the window.
            drag(pager, 2 * towardPin);
            idle(0);
            assertFalse("style " + style, windows().contains(lock));
        }
    }

    @Test
    public void slideUnlockPlaysChosenAnimationSoundAndVibration() {
        LockScreenUtils.putIntPref(app, "key_unlock_animation_style", 1);
        LockScreenUtils.putIntPref(app, "key_unlokc_sound", 1);
        // Every data source gets empty media info, so the shadow player accepts the unlock sound.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
        final MediaPlayer[] player = new MediaPlayer[1];
        // Keeps the player created during start so its state can be checked after the drag.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        // Animation style 1 and sound 1 are set before start, since the test expects the player to
        // exist right after it.
        View lock = start("extra_preview");
        assertNotNull(player[0]);
        drag(pager(lock), 0.3f);
        // Animation style 1 runs an AlphaAnimation on lockview while the window stays up.
        assertTrue(lock.findViewById(R.id.lockview).getAnimation() instanceof AlphaAnimation);
        assertTrue(windows().contains(lock));
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
        // The slide unlock vibrates for 30 ms and the window leaves once 1000 ms have passed.
        assertEquals(30, vibrated());
        idle(1000);
        assertFalse(windows().contains(lock));
    }

    @Test
    public void pinPageTakesDigitsAndUnlocks() {
        for (String pin : new String[] {"1234", "123456"}) {
            LockScreenUtils.putStringPref(app, "key_password", pin);
            View lock = start("extra_preview");
            // The fifth and sixth step dots are visible only for a six-digit PIN.
            int steps = pin.length() == 6 ? View.VISIBLE : View.GONE;
            assertEquals(steps, lock.findViewById(R.id.pin_step_5).getVisibility());
            assertEquals(steps, lock.findViewById(R.id.pin_step_6).getVisibility());
            typePin(lock, pin);
            // The right PIN keeps the window for 199 ms and removes it at 200 ms.
            idle(199);
            assertTrue(windows().contains(lock));
            idle(1);
            assertFalse(pin, windows().contains(lock));
        }
    }

    @Test
    public void wrongPinShakesVibratesAndResets() {
        LockScreenUtils.putStringPref(app, "key_password", "1234");
        View lock = start("extra_preview");
        typePin(lock, "1111");
        // A wrong PIN shakes the step group with a TranslateAnimation and vibrates for 500 ms.
        assertTrue(lock.findViewById(R.id.pin_step_group).getAnimation() instanceof TranslateAnimation);
        assertEquals(500, vibrated());
        // After 1000 ms the cancel key is expected to read the cancel string again and the lock to
        // remain, ready for a retry.
        idle(1000);
        assertEquals(app.getString(R.string.cancel), ((TextView) lock.findViewById(R.id.cancel)).getText().toString());
        assertTrue(windows().contains(lock));
        typePin(lock, "1234");
        idle(200);
        assertFalse(windows().contains(lock));
    }

    @Test
    public void patternUnlocksAndWrongPatternShowsError() {
        // "01258" is the top row left to right, then down the right column, in PatternHelper's
        // digit form.
        LockScreenUtils.putStringPref(app, "lock_pattern", "01258");
        View lock = start("extra_preview");
        View pad = lock.findViewById(R.id.lock_pattern_view);
        // The top row alone is wrong and shows the error text; after 2000 ms the full pattern
        // unlocks within 200 ms.
        drawPattern(pad, 0, 1, 2);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.pattern_wrong_text).getVisibility());
        idle(2000);
        drawPattern(pad, 0, 1, 2, 5, 8);
        idle(200);
        assertFalse(windows().contains(lock));
    }

    @Test
    public void cameraDraggedUpOpensCameraAndUnlocks() {
        View lock = start("extra_preview");
        View lmv = lock.findViewById(R.id.lockview);
        Rect r = new Rect();
        // The button's centre in global coordinates is used as the touch point on lockview.
        lock.findViewById(R.id.camera_btn).getGlobalVisibleRect(r);
        touch(lmv, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
        // A drag 300 px up from the camera button, then a lift there.
        touch(lmv, MotionEvent.ACTION_MOVE, r.centerX(), r.centerY() - 300);
        touch(lmv, MotionEvent.ACTION_UP, r.centerX(), r.centerY() - 300);
        idle(0);
        // The started activity has the still-image camera action, and the lock window is removed.
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(windows().contains(lock));
    }

    @Test
    public void emergencyButtonOpensTextActivity() {
        LockScreenUtils.putStringPref(app, "key_password", "1234");
        // With a PIN set and telephony available, the emergency key is shown.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        View eme = start("extra_preview").findViewById(R.id.eme);
        assertEquals(View.VISIBLE, eme.getVisibility());
        assertEquals(1, ((TextView) eme).getLineCount()); // the label fits its key-sized cell
        eme.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TextActivity.class.getName(), started.getComponent().getClassName());
        // The click opens TextActivity with the extra_eme flag.
        assertTrue(started.hasExtra("extra_eme"));
    }

    @Test
    public void statusBarShowsBatteryAndOperator() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperatorName("Carrier X");
        View lock = start("extra_preview");
        // Level 42 of scale 100 shows as "42%"; status 2 is BatteryManager's charging status,
        // which shows charge_on.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, 2));
        // A signal strength is set before idling, and the operator name is then expected on the
        // visible operator label.
        shadowOf(tm).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
        idle(0);
        assertEquals("42%", ((TextView) lock.findViewById(R.id.battery_value)).getText().toString());
        assertEquals(View.VISIBLE, lock.findViewById(R.id.charge_on).getVisibility());
        TextView operator = lock.findViewById(R.id.operator);
        assertEquals("Carrier X", operator.getText().toString());
        assertEquals(View.VISIBLE, operator.getVisibility());
    }

    @Test
    public void clockShows12Or24Hours() {
        for (String format : new String[] {"12", "24"}) {
            Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, format);
            // The time is taken before start and again after, so a minute rolling over during
            // start still passes.
            long shownAt = System.currentTimeMillis();
            View lock = start("extra_preview");
            boolean h24 = format.equals("24");
            // 24-hour mode hides am_pm and shows "kk:mm"; 12-hour mode shows am_pm and "h:mm".
            assertEquals(h24 ? View.GONE : View.VISIBLE, lock.findViewById(R.id.am_pm).getVisibility());
            String shown = ((TextView) lock.findViewById(R.id.timeDisplay)).getText().toString();
            String f = h24 ? "kk:mm" : "h:mm";
            assertTrue(shown, shown.equals(DateFormat.format(f, shownAt).toString())
                    || shown.equals(DateFormat.format(f, System.currentTimeMillis()).toString()));
        }
    }

    @Test
    public void storedWidgetIsHosted() {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName("com.example.clock", "com.example.clock.Widget");
        // Widget 7 is bound in the manager and stored in key_widget_id before the lock starts.
        shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(7, info);
        LockScreenUtils.putIntPref(app, "key_widget_id", 7);
        FrameLayout host = start("extra_preview").findViewById(R.id.widgets_here);
        // Exactly one host view, carrying widget id 7, is placed in widgets_here.
        assertEquals(1, host.getChildCount());
        assertEquals(7, ((AppWidgetHostView) host.getChildAt(0)).getAppWidgetId());
    }

    @Test
    public void highPriorityLockRunsInForeground() {
        LockScreenUtils.putBooleanPref(app, "key_high_priority", true);
        // extra_lock with high priority runs the service in the foreground; its notification opens
        // LockScreenSettings.
        start("extra_lock");
        PendingIntent open = shadowOf(service).getLastForegroundNotification().contentIntent;
        assertEquals(LockScreenSettings.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
        // The controller reports the lock as showing.
        assertTrue(service.getLockController().isLockShowing());
    }

    @Test
    public void alarmHidesLockUntilDone() {
        View lock = start("extra_preview");
        // An alarm alert hides the lock window, and the alarm-done broadcast makes it visible
        // again.
        app.sendBroadcast(new Intent("com.android.deskclock.ALARM_ALERT"));
        idle(0);
        assertNotEquals(View.VISIBLE, lock.getVisibility());
        app.sendBroadcast(new Intent("com.android.deskclock.ALARM_DONE"));
        idle(0);
        assertEquals(View.VISIBLE, lock.getVisibility());
    }
}
