/*
 * Reads the text of posted notifications through accessibility events and hands each one to a
 * registered listener as a NotificationItem. It can also watch which app window is in front, and
 * re-show the lock through a bound KeyguardService. For a notification event, onAccessibilityEvent
 * filters by a per-package preference, then createNotificationInfo parses the notification's
 * RemoteViews. On the first parse it builds sample notifications with known marker texts, and
 * mapViewIds records which view id showed each marker. Later parses look up setText values by
 * those ids, so the id fields, the Calendar and layoutBuilt are shared state filled once and
 * reused for every notification. Window events arrive only after configureEventTypes is given a
 * mask that includes them, and the keyguard is reached only once toggleKeyguardBinding(true) has
 * connected.
 */
package com.app.free.studio.notifycation;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class NotificationService extends AccessibilityService {

    /**
     * Set when the system connects the service and cleared in onDestroy, so getInstance returns
     * null outside that span.
     */
    private static NotificationService instance;
    /**
     * Live list handed out by getNotifications; this class itself only appends to it or clears it.
     */
    private ArrayList<NotificationItem> notifications = new ArrayList<>();
    /**
     * Packages whose windows count as a match in the window-state branch; duplicates are allowed
     * and change nothing.
     */
    private ArrayList<String> packageNames = new ArrayList<>();
    /**
     * Until setListener is called, notification events are dropped at the start of
     * onAccessibilityEvent.
     */
    private NotificationListener listener;
    private Handler handler = new Handler();
    /**
     * Filled asynchronously by serviceConnection; every use checks for null because the binding
     * may not have completed yet.
     */
    private KeyguardService keyguardService;
    /**
     * Set once bindService has been called and cleared on unbind, so false unbinds even before
     * the connection has delivered keyguardService.
     */
    private boolean keyguardBound;
    /**
     * Created on the first parse and reused; each parse resets it to the current time before
     * formatting the time label.
     */
    private Calendar calendar;
    /**
     * Set before the sample layouts are built, so the id mapping runs only once even if building
     * it throws.
     */
    private boolean layoutBuilt = false;

    /**
     * View ids learned by mapViewIds from the marker texts; each stays 0 when its marker is never
     * found, and lookups then ask for view id 0.
     */
    private int titleId = 0;
    private int subtextId = 0;
    private int bigTextTitleId = 0;
    private int bigTextId = 0;
    private int secondaryTitleId = 0;

    /**
     * Ids of the views that showed the inbox markers "10" to "19"; createNotificationInfo tries
     * them from textId19 down to textId10.
     */
    private int textId10 = 0;
    private int textId11 = 0;
    private int textId12 = 0;
    private int textId13 = 0;
    private int textId14 = 0;
    private int textId15 = 0;
    private int textId16 = 0;
    private int textId17 = 0;
    private int textId18 = 0;
    private int textId19 = 0;
    /**
     * True once a window from a registered package has been seen since the last reset; cleared by
     * hideRunnable or by switching to a non-registered window.
     */
    private boolean foregroundMatched;
    /**
     * Keeps hideRunnable from being posted again while a delayed check is already waiting.
     */
    private boolean checkPending;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            keyguardService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only the in-process LocalBinder is unwrapped; any other binder leaves
            // keyguardService unchanged.
            if(service instanceof KeyguardService.LocalBinder) {
                keyguardService = ((KeyguardService.LocalBinder)service).getService();
            }
        }
    };
    /**
     * Delayed check posted from the window branch; one second later it acts only if no registered
     * package was seen, and it always resets both flags so the next window event can start a new
     * check.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            //only act if no registered package came to the foreground
            //in the meantime
            if(!foregroundMatched) {
                if(keyguardService != null) {
                    keyguardService.showLock();
                }

                //go back to listening for notifications only
                configureEventTypes(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
            }
            checkPending = false;
            foregroundMatched = false;
        }
    };


    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        int eventType = event.getEventType();

        // Example: an event from package p goes on only when a listener is set and the boolean
        // pref keyed by p is true; if the pref lookup throws, the exception is logged and handling
        // continues.
        if(event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
            if(listener == null) {
                return;
            }

            boolean has = false;
            try {
                has = LockScreenUtils.getBooleanPref(this, event.getPackageName().toString(), false);
                if(!has) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The parcelable data of a notification event is cast to Notification; null data ends
            // handling here.
            Notification notification = (Notification) event.getParcelableData();

            if(notification == null || listener == null) {
                return;
            }

            NotificationItem notificationInfo = createNotificationInfo(event, notification);

            // When no title was parsed, the ticker text stands in; an item whose title is still
            // null or empty is never posted.
            if(notificationInfo != null && notificationInfo.title == null) {
                notificationInfo.title = notification.tickerText;
            }

            if(notificationInfo != null && notificationInfo.title != null
                    && !notificationInfo.title.equals("")) {
                listener.onNotificationPosted(notificationInfo);
            }
        } else if(eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && packageNames.size() != 0) {
            //track whether a registered package is in the foreground

            try {

                // Example with packageNames {p}: a window from q with no match seen posts
                // hideRunnable for one second later. A window from p within that second sets
                // foregroundMatched, so the runnable only resets flags. A later window from q then
                // sees foregroundMatched true and matched false, and re-shows the lock at once.
                String packageName = event.getPackageName().toString();
                boolean matched = false;

                // The loop does not break, so duplicate entries just set the same flags again.
                for (String pkg : packageNames) {
                    if (pkg.equals(packageName)) {
                        foregroundMatched = true;
                        matched = true;
                    }
                }

                if (!foregroundMatched) {
                    //check the foreground again after a delay
                    if (!checkPending) {
                        checkPending = true;
                        handler.postDelayed(hideRunnable, 1000);
                    }
                }

                //a registered package was in the foreground, but this window is not one
                if (foregroundMatched && !matched) {
                    //drop the pending check and act immediately
                    handler.removeCallbacks(hideRunnable);

                    // Reset here because the cancelled runnable would otherwise have reset them.
                    checkPending = false;
                    foregroundMatched = false;

                    //reset the keyguard, then configure the
                    //accessibility service to only listen for notifications
                    if (keyguardService != null) {
                        keyguardService.showLock();
                    }
                    configureEventTypes(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
                }
            } catch (Exception exception) {
                // Clearing checkPending lets a later event post a fresh check; a runnable posted
                // before the failure stays queued.
                checkPending = false;
                exception.printStackTrace();
            }
        }
    }


    @Override
    public void onInterrupt() {
        //noop
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        //start off by only listening for notifications
        configureEventTypes(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);

        // Published here, after the event mask is set, so getInstance stays null until the system
        // has connected the service.
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared lists and the static handle, then drops the keyguard binding.
        notifications.clear();
        packageNames.clear();
        instance = null;

        toggleKeyguardBinding(false);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public static NotificationService getInstance() {
        return instance;
    }

    /**
     * Builds an item from the notification's RemoteViews; if any step throws it returns null, and
     * the caller then posts nothing.
     */
    private NotificationItem createNotificationInfo(AccessibilityEvent event, Notification notification) {
        NotificationItem result = new NotificationItem();

        if(calendar == null) {
            calendar = Calendar.getInstance();
        }


        try {
            calendar.setTimeInMillis(System.currentTimeMillis());

            // The icon comes from AppIconCache and is null for a package that cannot be found.
            result.icon = AppIconCache.getInstance().getAppIcon(this, event.getPackageName().toString());

            // Only the first call builds the id map: sample notifications are inflated and their
            // RemoteViews reapplied into real views, so mapViewIds can find each marker text and
            // record the id of the TextView showing it.
            if(!layoutBuilt) {
                layoutBuilt = true;

                //build sample notifications with known texts to learn the view ids of the system layouts
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle("1")
                        .setContentText("2")
                        .setContentInfo("3")
                        .setSubText("4");
                // The markers "1" to "4" go to title, text, info and sub text; mapViewIds keeps only
                // the ids of the views showing "1" and "4".
                Notification default_notification = builder.build();

                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                ViewGroup frame = (ViewGroup) inflater.inflate(default_notification.contentView.getLayoutId(), null);

                default_notification.contentView.reapply(this, frame);
                mapViewIds(frame);
                // The big-text pass supplies markers "5" to "8", and mapViewIds keeps the ids for
                // "7" and "8".
                if (Build.VERSION.SDK_INT >= 16) {
                    NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle();
                    big.setSummaryText("5");
                    big.setBigContentTitle("6");
                    big.bigText("7");

                    builder.setContentTitle("8");
                    builder.setStyle(big);
                    Notification big_content_notification = builder.build();
                    big_content_notification.bigContentView.getLayoutId();
                    reapplyBigView(big_content_notification, this);

                    // The inbox pass adds marker "9" and the ten markers "10" to "19", so every
                    // inbox id field can be filled.
                    NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
                    String[] all = {"10", "11", "12", "13", "14", "15", "16", "17", "18", "19"};
                    inbox.setBigContentTitle("6");
                    builder.setContentTitle("9");
                    inbox.setSummaryText("5");
                    //one line per inbox text id
                    for(int i=0; i<all.length; i++) {
                        inbox.addLine(all[i]);
                    }

                    builder.setStyle(inbox);
                    Notification inbox_notification = builder.build();
                    inbox_notification.bigContentView.getLayoutId();
                    reapplyBigView(inbox_notification, this);
                }
            }

            HashMap<Integer, CharSequence> textActions;
            // On API 16 and above the expanded view is parsed when present, since only it can hold
            // the inbox lines; otherwise the collapsed contentView is used.
            if(Build.VERSION.SDK_INT >= 16 && notification.bigContentView != null){
                textActions = extractTextActions(notification.bigContentView);
            }else {
                textActions = extractTextActions(notification.contentView);
            }

            CharSequence title = null;
            CharSequence text = null;
            CharSequence subtitle = null;

            // The title comes only from bigTextId; the text falls back from titleId to
            // bigTextTitleId to secondaryTitleId.
            if(textActions.size() > 0) {
                if(textActions.containsKey(bigTextId)) {
                    title = textActions.get(bigTextId);
                }
                if(textActions.containsKey(titleId)) {
                    text = textActions.get(titleId);
                } else if(textActions.containsKey(bigTextTitleId)) {
                    text = textActions.get(bigTextTitleId);
                } else if(textActions.containsKey(secondaryTitleId)) {
                    text = textActions.get(secondaryTitleId);
                }

                //inbox style lines of content, last line first

                if(textActions.containsKey(textId19)) {
                    subtitle = textActions.get(textId19);
                    if(subtitle.equals("")) {
                        subtitle = null;
                    }
                } else if(textActions.containsKey(textId18)) {
                    subtitle = textActions.get(textId18);
                    if(subtitle.equals("")) {
                        subtitle = null;
                    }
                } else if(textActions.containsKey(textId17)) {
                    subtitle = textActions.get(textId17);
                    if(subtitle.equals("")) {
                        subtitle = null;
                    }
                } else if(textActions.containsKey(textId16)) {
                    subtitle = textActions.get(textId16);
                    if(subtitle.equals("")) {
                        subtitle = null;
                    }
                } else if(textActions.containsKey(textId15)) {
                    subtitle = textActions.get(textId15);
                    if(subtitle.equals("")) {
                        subtitle = null;
                    }
                } else if(textActions.containsKey(textId14)) {
                    subtitle = textActions.get(textId14);
                    if(subtitle.equals("")) {
                        subtitle = null;
                    }
                } else if(textActions.containsKey(textId13)) {
                    subtitle = textActions.get(textId13);
                    if(subtitle.equals("")) {
                        subtitle = null;
                    }
                } else if(textActions.containsKey(textId12)) {
                    subtitle = textActions.get(textId12);
                    if(subtitle.equals("")) {
                        subtitle = null;
                    }
                } else if(textActions.containsKey(textId11)) {
                    subtitle = textActions.get(textId11);
                    if(subtitle.equals("")) {
                        subtitle = null;
                    }
                } else if(textActions.containsKey(textId10)) {
                    subtitle = textActions.get(textId10);
                    if(subtitle.equals("")) {
                        subtitle = null;
                    }
                }

                // When no inbox line gave a value, a non-empty text at subtextId becomes the
                // subtitle.
                if(subtitle == null && textActions.containsKey(subtextId)) {
                    CharSequence temp = textActions.get(subtextId);

                    if(!temp.equals("")) {
                        if(subtitle != null) {
                            temp = subtitle + "\n" + temp;
                        }
                        subtitle = temp;
                    }
                }

            }

            // The item's fields start out null, and only non-null parsed values overwrite them.
            if(text != null) {
                result.text = text;
            }
            if(title != null) {
                result.title = title;
            }
            if(subtitle != null) {
                result.subtitle = subtitle;
            }


            // A missing or empty title is replaced by the subtitle, which is then cleared.
            if(result.title == null || result.title.equals("") && result.subtitle != null && !result.subtitle.equals("")) {
                result.title = result.subtitle;
                result.subtitle = null;
            }

            // A subtitle equal to the title is dropped; they are compared as strings because the
            // CharSequence types may differ.
            if(result.title != null && result.subtitle != null && result.title.toString().equals(result.subtitle.toString())) {
                result.subtitle = null;
            }

            // A remaining subtitle follows the title on a line of its own, and stays in subtitle as well.
            if(result.subtitle != null) {
                result.title = result.title + "\n" + result.subtitle;
            }

            result.contentIntent = notification.contentIntent;
            // Uses LockScreenUtils.timeFormat in 24-hour mode and "h:mm" otherwise, applied to the
            // calendar set at the start.
            result.time = DateFormat.format(LockScreenUtils.is24HourFormat(this)?LockScreenUtils.timeFormat:"h:mm", calendar).toString();


        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }

        return result;
    }

    /**
     * Replaces the whole service info on each call, so the mask given is the complete set of
     * delivered event types; a zero notification timeout asks for events without delay.
     */
    public void configureEventTypes(int eventTypes) {
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = eventTypes;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_AUDIBLE;
        info.notificationTimeout = 0;
        setServiceInfo(info);
    }

    /**
     * Ends a camera app watch: drops the pending check and goes back to notification events only.
     */
    public void stopAppWatch() {
        handler.removeCallbacks(hideRunnable);
        checkPending = false;
        foregroundMatched = false;
        configureEventTypes(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
    }

    public void setListener(NotificationListener listener) {
        this.listener = listener;
    }

    /**
     * true binds KeyguardService when not yet connected, and the reference arrives later through
     * serviceConnection. false clears the reference and unbinds whenever a binding was made.
     * Failures are logged and ignored.
     */
    public void toggleKeyguardBinding(boolean status) {
        try {
            if(status) {
                if(keyguardService == null) {
                    bindService(new Intent(this, KeyguardService.class), serviceConnection,
                            BIND_AUTO_CREATE);
                    keyguardBound = true;
                }
            } else {
                if(keyguardBound) {
                    keyguardBound = false;
                    keyguardService = null;
                    unbindService(serviceConnection);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, so callers see and can change this service's contents.
     */
    public ArrayList<NotificationItem> getNotifications() {
        return notifications;
    }

    /**
     * Appends the given items without removing duplicates.
     */
    public void saveNotifications(ArrayList<NotificationItem> notifications) {
        this.notifications.addAll(notifications);
    }

    public void clearNotifications() {
        notifications.clear();
    }

    public void addAllowedPackage(String pkg) {
        packageNames.add(pkg);
    }

    public void clearAllowedPackages() {
        packageNames.clear();
    }

    @TargetApi(16)
    private void reapplyBigView(Notification notification, Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup frame = (ViewGroup) inflater.inflate(notification.bigContentView.getLayoutId(), null);
        notification.bigContentView.reapply(context, frame);
        mapViewIds(frame);
    }


    /**
     * reads the setText actions of the given RemoteViews through reflection
     * and maps each view id to its text
     */
    private static HashMap<Integer, CharSequence> extractTextActions(RemoteViews content) {
        // Reads the private mActions list by reflection and writes each action to a Parcel to read
        // it back. Only actions whose first int is 2 are decoded, as view id, method name, one
        // skipped int, then the CharSequence. Example: setText with "Hi" on view 7 maps 7 to "Hi",
        // and a later setText on the same view overwrites it. On failure, whatever was collected
        // so far is returned, possibly an empty map.
        HashMap<Integer, CharSequence> texts = new HashMap<Integer, CharSequence>();

        ArrayList<Parcelable> actions = null;
        try {
            Field fieldActions = content.getClass().getDeclaredField("mActions");
            if (fieldActions != null) {
                fieldActions.setAccessible(true);
                actions = (ArrayList<Parcelable>) fieldActions.get(content);
            }

            if (actions != null) {
                for (Parcelable action : actions) {
                    Parcel parcel = Parcel.obtain();
                    action.writeToParcel(parcel, 0);
                    parcel.setDataPosition(0);
                    int tag = parcel.readInt();
                    if(tag != 2) { parcel.recycle(); continue; }

                    int viewId = parcel.readInt();
                    String methodName = parcel.readString();
                    if(methodName == null) { parcel.recycle(); continue; }
                    else if (methodName.equals("setText")) {
                        parcel.readInt();
                        CharSequence charSequence = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
                        texts.put(viewId, charSequence);
                    }
                    parcel.recycle();
                }
                return texts;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return texts;
    }

    /**
     * recursively walks all views and assigns the view ids of the
     * default and big views to the fields that are used
     * to pull out the current texts of each notification
     */
    private void mapViewIds(ViewGroup parent) {
        // Walks the tree depth-first; a later TextView with the same marker overwrites the stored
        // id, and the markers "2", "3", "5" and "6" are matched but not recorded.
        for(int i=0; i<parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if(child instanceof ViewGroup) {
                mapViewIds((ViewGroup) child);
            }
            else if (child instanceof TextView) {
                TextView text = (TextView) child;

                String value_string = text.getText().toString();

                int id = child.getId();

                if (value_string.equals("1")) {
                    titleId = id;
                } else if (value_string.equals("2")) {
                } else if (value_string.equals("3")) {
                } else if (value_string.equals("4")) {
                    subtextId = id;
                }
                //big content
                else if (value_string.equals("5")) {
                } else if (value_string.equals("6")) {
                } else if (value_string.equals("7")) {
                    bigTextId = id;
                } else if (value_string.equals("8")) {
                    bigTextTitleId = id;
                } else if (value_string.equals("9")) {
                    secondaryTitleId = id;
                }
                //big content texts for inbox style
                else if (value_string.equals("10")) {
                    textId10 = id;
                } else if (value_string.equals("11")) {
                    textId11 = id;
                } else if (value_string.equals("12")) {
                    textId12 = id;
                } else if (value_string.equals("13")) {
                    textId13 = id;
                } else if (value_string.equals("14")) {
                    textId14 = id;
                } else if (value_string.equals("15")) {
                    textId15 = id;
                } else if (value_string.equals("16")) {
                    textId16 = id;
                } else if (value_string.equals("17")) {
                    textId17 = id;
                } else if (value_string.equals("18")) {
                    textId18 = id;
                } else if (value_string.equals("19")) {
                    textId19 = id;
                }
            } else if(child instanceof ImageView) {
                ImageView image = (ImageView) child;
                Drawable drawable = image.getDrawable();
                if(drawable != null) {
                    int id = image.getId();
                }
            }
        }
    }


}
