/*
 * Robolectric tests that post notifications straight into NotificationListenerServiceImp and check
 * the rows on the lock screen's list, plus the settings screens that pick which packages may show.
 * showLock creates the listener service and a preview lock. post then installs the package, builds
 * a notification with its own content intent and feeds it to the service. allow and the switch
 * test use a boolean preference keyed by package name. Taps and swipes are followed by checks on
 * started activities, row counts and whether the lock window is gone.
 */
package com.app.free.studio;

import static org.junit.Assert.*;
import static com.app.free.studio.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.notifycation.NotificationListenerServiceImp;
import com.app.free.studio.settings.LockScreenSettings;
import com.app.free.studio.settings.NotificationCenter;
import com.app.free.studio.view.IosSwitch;
import com.nineoldandroids.animation.ValueAnimator;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Notifications on the lock screen through NotificationListenerServiceImp (SDK 35 path). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // one sandbox with StartTest: the native stand-in loads once per JVM
public class NotificationJobsTest {
    /**
     * A fixed post time keeps the row's time text predictable.
     */
    private static final long WHEN = 1700000000000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationListenerServiceImp service;
    private View lock;
    private ListView list;
    /**
     * Incremented per post and used as notification id, PendingIntent request code and the "n"
     * extra, so each post's PendingIntent is distinct.
     */
    private int id;

    @Before
    public void clearStaleAnimations() {
        ValueAnimator.clearAllAnimations(); // nineoldandroids keeps running animations of earlier tests per thread
    }

    @Test
    public void allowedPackageShowsAsRowOthersDoNot() {
        Robolectric.buildActivity(LockScreenSettings.class).setup(); // seeds messagingPackages as allowed
        showLock();
        post("com.whatsapp", "Ann", "Hello", null);
        post("com.example.chat", "Bob", "Not allowed", null);
        post("com.whatsapp", "WhatsApp", "2 messages", "2 new messages"); // group summary, skipped
        // Only the plain message from the allowed package becomes a row.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        // The row's title holds the notification text and its subtitle the content title.
        assertEquals("Hello", text(row, R.id.title));
        assertEquals("Ann", text(row, R.id.subtitle));
        // Time uses kk:mm or h:mm to match the device's 24-hour setting.
        assertEquals(DateFormat.format(DateFormat.is24HourFormat(app) ? "kk:mm" : "h:mm", WHEN).toString(),
                text(row, R.id.time));
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
    }

    @Test
    public void tapRowWithoutSecuritySendsIntentAndUnlocks() {
        allow("com.example.chat");
        showLock();
        Intent open = post("com.example.chat", "Bob", "Hi", null);
        // With no PIN set, tapping the row sends its content intent and removes the lock within
        // 500 ms.
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(500);
        // filterEquals compares action and target but not extras, and each package gets its own
        // action.
        assertTrue(open.filterEquals(shadowOf(app).getNextStartedActivity()));
        assertFalse(windows().contains(lock));
    }

    @Test
    public void tapRowWithPinAsksPinThenSendsIntent() {
        allow("com.example.chat");
        LockScreenUtils.putStringPref(app, "key_password", "1234");
        showLock();
        Intent open = post("com.example.chat", "Bob", "Hi", null);
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle(500);
        ViewPager pager = (ViewPager) ((ViewGroup) lock.findViewById(R.id.viewpagerLayout)).getChildAt(0);
        assertEquals(0, pager.getCurrentItem()); // slide style 3: the PIN page comes first
        // The content intent waits until the right PIN is typed.
        assertNull(shadowOf(app).getNextStartedActivity());
        typePin(lock.findViewById(R.id.ios7_pin_password), "1234");
        idle(500);
        assertTrue(open.filterEquals(shadowOf(app).getNextStartedActivity()));
        assertFalse(windows().contains(lock));
    }

    @Test
    public void swipeRemovesRow() {
        allow("com.example.chat");
        showLock();
        post("com.example.chat", "Bob", "First", null);
        post("com.example.chat", "Bob", "Second", null);
        View row = list.getChildAt(0);
        // Both swipes use the first row's vertical centre; w is the row width.
        float y = row.getTop() + row.getHeight() / 2f, w = row.getWidth();
        long t = SystemClock.uptimeMillis();
        // A slow drag from x 10 to 0.8 of the width over 150 ms removes the row it started on.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, w * 0.4f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, w * 0.8f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, w * 0.8f, y, 0));
        idle(1000);
        // Rows stay in posting order, so "First" went and "Second" remains while the lock stays
        // up.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Second", text(list.getChildAt(0), R.id.title));
        assertTrue(windows().contains(lock));

        post("com.example.chat", "Bob", "Third", null); // a quick flick short of half the width dismisses too,
        t = SystemClock.uptimeMillis(); // though the next row is touched before the flicked one has slid out
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * 0.3f, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, w * 0.4f, y, 0));
        // The next row down is touched 10 ms after the flick's lift.
        list.dispatchTouchEvent(MotionEvent.obtain(t + 40, t + 40, MotionEvent.ACTION_DOWN, 10, y + row.getHeight(), 0));
        idle(1000);
        // The flicked row was "Second", so only "Third" is left.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Third", text(list.getChildAt(0), R.id.title));
    }

    @Test
    public void iconLoadedWhileRowScrollsAwayStaysWithItsApp() throws Exception {
        // Thirty packages give enough rows for the list to scroll and reuse its views.
        for (int i = 0; i < 30; i++) install("app.p" + i);
        PackageManager pm = app.getPackageManager();
        // Each package gets its own drawable instance, so assertSame can tell the icons apart.
        for (PackageInfo p : pm.getInstalledPackages(0)) shadowOf(pm).setApplicationIcon(p.packageName, new ColorDrawable());
        ListView apps = (ListView) Robolectric.buildActivity(NotificationCenter.class).setup().get().findViewById(R.id.list);
        while (apps.getAdapter() == null) shadowOf(Looper.getMainLooper()).idle();
        idle(100);
        for (int i = 0; i < 10; i++) apps.scrollListBy(400); // a fast scroll to the end and back: the rows' icons
        Thread.sleep(300); // load on a worker thread, and arrive after the rows have been reused
        for (int i = 0; i < 10; i++) apps.scrollListBy(-400);
        idle(100);
        // After scrolling back, child i is expected to show item i; assertSame fails if a reused
        // row kept another package's icon.
        for (int i = 0; i < apps.getChildCount(); i++)
            assertSame(pm.getApplicationIcon(((PackageInfo) apps.getItemAtPosition(i)).packageName),
                    ((ImageView) apps.getChildAt(i).findViewById(R.id.app_icon)).getDrawable());
    }

    @Test
    public void notificationCenterSwitchAllowsApp() {
        install("com.example.chat");
        Activity settings = Robolectric.buildActivity(LockScreenSettings.class).setup().get();
        ListView rows = (ListView) settings.findViewById(R.id.list);
        int i = 0;
        while (((SettingsItemAdapter.ListItem) rows.getAdapter().getItem(i)).titleRes != R.string.notification_center) i++;
        // The click uses a fresh view for the notification-center settings row found by scanning
        // titles.
        rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
        idle(2000);
        Intent center = shadowOf(settings).getNextStartedActivity();
        assertEquals(NotificationCenter.class.getName(), center.getComponent().getClassName());
        // NotificationCenter is built from the intent the settings screen started.
        Activity nc = Robolectric.buildActivity(NotificationCenter.class, center).setup().get();
        ListView apps = (ListView) nc.findViewById(R.id.list);
        while (apps.getAdapter() == null) shadowOf(Looper.getMainLooper()).idle(); // apps load on a worker thread
        idle(100);
        int p = 0;
        while (!"com.example.chat".equals(((PackageInfo) apps.getAdapter().getItem(p)).packageName)) p++;
        // Adapter position minus the first visible position gives the child view that holds the
        // package's switch.
        IosSwitch toggle = (IosSwitch) apps.getChildAt(p - apps.getFirstVisiblePosition()).findViewById(R.id.ios_switch);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        idle(3000);
        assertTrue(toggle.isChecked());
        // The switch stores true under the package name, the same key allow writes.
        assertTrue(LockScreenUtils.getBooleanPref(app, "com.example.chat", false));
        showLock();
        post("com.example.chat", "Bob", "Now allowed", null);
        // Once allowed, the package's notification shows as a row.
        assertEquals(1, list.getAdapter().getCount());
    }

    private void allow(String pkg) {
        // Same preference the notification-center switch sets, keyed by package name.
        LockScreenUtils.putBooleanPref(app, pkg, true);
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = pkg;
        // An installed package with a matching application info; post calls this first for every
        // notification.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void showLock() {
        // The listener service is created before the lock so posts can be delivered once the lock
        // is up.
        service = Robolectric.buildService(NotificationListenerServiceImp.class).create().get();
        Robolectric.buildService(KeyguardService.class, new Intent().putExtra("extra_preview", true))
                .create().startCommand(0, 1);
        idle(100);
        List<View> views = windows();
        lock = views.get(views.size() - 1);
        list = (ListView) lock.findViewById(R.id.list);
        // Clears activities started during setup, so later checks see only what a tap started.
        shadowOf(app).clearNextStartedActivities();
    }

    private Intent post(String pkg, String title, String text, String summary) {
        install(pkg);
        // Action "open." plus the package, with the post number as extra "n".
        Intent open = new Intent("open." + pkg).putExtra("n", ++id);
        Notification.Builder b = new Notification.Builder(app, "c").setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title).setContentText(text).setWhen(WHEN)
                .setContentIntent(PendingIntent.getActivity(app, id, open, PendingIntent.FLAG_IMMUTABLE));
        // A summary turns the notification into an inbox-style group summary.
        if (summary != null) b.setStyle(new Notification.InboxStyle().addLine(text).setSummaryText(summary));
        // Uid 10000, pid 0, no tag and no override group key; the post time equals WHEN.
        service.onNotificationPosted(new StatusBarNotification(pkg, pkg, id, null, 10000, 0, b.build(),
                Process.myUserHandle(), null, WHEN));
        // Idling 100 ms lets the row appear before the caller inspects the list.
        idle(100);
        return open;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
