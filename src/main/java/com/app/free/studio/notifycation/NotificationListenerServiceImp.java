/*
 * Collects notifications from apps the user has switched on in preferences and turns each into a
 * NotificationItem for the lock screen. getNotifications rebuilds the shared entries list from all
 * current notifications, and onNotificationPosted builds one item and passes it to the registered
 * listener. When isKitKatOrNewer is true, title and text come straight from the notification
 * extras. Otherwise the service learns the view ids of the system templates once, by inflating
 * sample notifications that carry marker texts. It then reads, by reflection, the texts set on
 * each notification's RemoteViews and maps them to fields by those ids. The static instance lets
 * other code reach the running service.
 */
package com.app.free.studio.notifycation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

@SuppressLint("NewApi")
public class NotificationListenerServiceImp extends NotificationListenerService {

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
     * is not running.
     */
    private static NotificationListenerServiceImp instance;

    /**
     * One list is shared by getNotifications, saveNotifications and any caller that kept the returned
     * reference, and getNotifications clears it in place.
     */
    private ArrayList<NotificationItem> entries = new ArrayList();
    private NotificationListener entryListener;
    private Calendar calendar;
    /**
     * True above API level 20; then WhatsApp notifications that carry a summary text are left out
     * by both getNotifications and onNotificationPosted.
     */
    private boolean skipWhatsAppSummary;
    /**
     * Guards the one-time template probe in buildEntry; it is set before probing, so a failed
     * probe is not retried.
     */
    private boolean templateInitialized = false;
    private boolean useBundleText;
    /**
     * View ids learned from the templates; each stays 0 until findViewIds sees its marker, and
     * until then lookups use key 0.
     */
    private int titleId = 0, subtextId = 0, bigTextTitleId = 0, bigTextId = 0, secondaryTitleId = 0
            , textLine10Id = 0, textLine11Id = 0, textLine12Id = 0, textLine13Id = 0, textLine14Id = 0, textLine15Id = 0,
            textLine16Id = 0, textLine17Id = 0, textLine18Id = 0, textLine19Id = 0;


    public static NotificationListenerServiceImp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        skipWhatsAppSummary = Integer.valueOf(Build.VERSION.SDK).intValue() > 20;
        useBundleText = LockScreenUtils.isKitKatOrNewer();
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        entries.clear();
        instance = null;
    }

    /**
     * Clears and refills the shared list on each call, so earlier contents, including items added
     * through saveNotifications, are lost.
     */
    public final ArrayList<NotificationItem> getNotifications() {
        entries.clear();
        StatusBarNotification[] statusBarNotificationArray = getActiveNotifications();
        if (statusBarNotificationArray != null) {
            int count = statusBarNotificationArray.length;
            for (int index = 0; index < count; index++) {
                StatusBarNotification sbn = statusBarNotificationArray[index];

                String packageName = sbn.getPackageName().toString();
                // The package name itself is the preference key, so apps with no stored value
                // default to off.
                if (LockScreenUtils.getBooleanPref(this, packageName, false)) {
                    Bundle extras = sbn.getNotification().extras;

                    // An item is skipped only when all three hold: the SDK is new, the package is
                    // WhatsApp, and a summary text exists.
                    if (!skipWhatsAppSummary || !"com.whatsapp".equals(packageName) || extras.getString("android.summaryText") == null) {
                        NotificationItem entry = buildEntry(extras, sbn);
                        if (entry != null) {
                            entries.add(entry);
                        }
                    }
                }
            }
        }
        return entries;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        // Any exception while building or delivering the item is printed and swallowed, so this
        // system callback never throws.
        try {
            Notification notification = statusBarNotification.getNotification();
            String packageName = statusBarNotification.getPackageName().toString();

            if (LockScreenUtils.getBooleanPref(this, packageName, false)) {
                Bundle extras = notification.extras;

                if (!skipWhatsAppSummary || !"com.whatsapp".equals(packageName) || extras.getString("android.summaryText") == null) {
                    NotificationItem entry = buildEntry(extras, statusBarNotification);
                    // buildEntry never returns null, so the listener always gets an item; with no
                    // listener set, the item is dropped.
                    if (entryListener != null) {
                        entryListener.onNotificationPosted(entry);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
    }

    public final void setListener(NotificationListener entryListener) {
        this.entryListener = entryListener;
    }

    /**
     * Appends without checking for duplicates, and the next getNotifications clears these again.
     */
    public final void saveNotifications(ArrayList<NotificationItem> list) {
        entries.addAll(list);
    }

    private NotificationItem buildEntry(Bundle extras, StatusBarNotification statusBarNotification) {
        NotificationItem entry = new NotificationItem();
        CharSequence subtext;
        CharSequence title;
        CharSequence subtitle = null;
        CharSequence text = null;

        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The time comes from the notification's own when value, formatted with
        // LockScreenUtils.timeFormat in 24-hour mode and "h:mm" otherwise.
        entry.time = DateFormat.format(LockScreenUtils.is24HourFormat(this)
                ? LockScreenUtils.timeFormat : "h:mm", statusBarNotification.getNotification().when).toString();
        entry.contentIntent = statusBarNotification.getNotification().contentIntent;
        entry.icon = AppIconCache.getInstance().getAppIcon(this, statusBarNotification.getPackageName());

        // This path fills only text and title, from the title and text extras, as
        // NotificationService fills text and title.
        if (useBundleText) {
            entry.text = extras.getCharSequence("android.title");
            entry.title = extras.getCharSequence("android.text");
        } else {
            // Build sample notifications once to learn the view ids of the system templates
            if (!templateInitialized) {
                templateInitialized = true;
                // Each marker string goes into a separate template field so findViewIds can map
                // the rendered TextView's text back to its view id.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setContentTitle("1").setContentText("2").setContentInfo("3").setSubText("4");

                Notification template = builder.build();
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                ViewGroup view = (ViewGroup) inflater.inflate(template.contentView.getLayoutId(), null);
                // Reapplying the RemoteViews onto the inflated tree fills its TextViews with the
                // marker strings that findViewIds matches.
                template.contentView.reapply(this, view);
                findViewIds(view);

                // The big-text and inbox samples are built only from API 16, so markers "5" to
                // "19" are learned only there.
                if (Build.VERSION.SDK_INT >= 16) {
                    NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
                    bigStyle.setSummaryText("5");
                    bigStyle.setBigContentTitle("6");
                    bigStyle.bigText("7");
                    builder.setContentTitle("8");
                    builder.setStyle(bigStyle);

                    Notification bigTextTemplate = builder.build();
                    bigTextTemplate.bigContentView.getLayoutId();
                    inflateBigView(bigTextTemplate, this);

                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    String[] templates = new String[]
                            {
                                    "10", "11", "12", "13", "14",
                                    "15", "16", "17", "18", "19"
                            };

                    inboxStyle.setBigContentTitle("6");
                    builder.setContentTitle("9");
                    inboxStyle.setSummaryText("5");

                    // Ten inbox lines carry markers "10" through "19", which findViewIds maps to
                    // textLine10Id through textLine19Id.
                    for (int index = 0; index < templates.length; index++) {
                        inboxStyle.addLine(templates[index]);
                    }
                    builder.setStyle(inboxStyle);

                    Notification inboxTemplate = builder.build();
                    inboxTemplate.bigContentView.getLayoutId();
                    inflateBigView(inboxTemplate, this);
                }
            }

            HashMap<Integer, CharSequence> viewTexts;
            Notification notification = statusBarNotification.getNotification();
            // The expanded view is used when present because it can hold the inbox lines;
            // otherwise the collapsed contentView is read.
            if (Build.VERSION.SDK_INT >= 16 && notification.bigContentView != null) {
                viewTexts = extractTexts(notification.bigContentView);
            } else {
                viewTexts = extractTexts(notification.contentView);
            }

            // When no texts are found, title, subtext and subtitle stay null, and the entry keeps
            // only its time, intent and icon.
            if (viewTexts.size() <= 0) {
                title = text;
                subtext = null;
                subtitle = null;
            } else {
                // The view marked "7" feeds subtext, which later becomes entry.title.
                if (viewTexts.containsKey(bigTextId)) {
                    subtext = viewTexts.get(bigTextId);
                } else {
                    subtext = null;
                }

                // Subtitle comes from the first present of the views marked "1", "8" and "9", in
                // that order.
                if (viewTexts.containsKey(titleId)) {
                    subtitle = viewTexts.get(titleId);
                } else if (viewTexts.containsKey(bigTextTitleId)) {
                    subtitle = viewTexts.get(bigTextTitleId);
                } else if (viewTexts.containsKey(secondaryTitleId)) {
                    subtitle = viewTexts.get(secondaryTitleId);
                } else {
                    subtitle = null;
                }

                // Takes only the highest-numbered inbox line present, from 19 down to 10; an empty
                // string becomes null instead of falling through to the next line.
                if (viewTexts.containsKey(textLine19Id)) {
                    text = viewTexts.get(textLine19Id);
                    if (text.equals("")) {
                        text = null;
                    }
                } else if (viewTexts.containsKey(textLine18Id)) {
                    text = viewTexts.get(textLine18Id);
                    if (text.equals("")) {
                        text = null;
                    }
                } else if (viewTexts.containsKey(textLine17Id)) {
                    text = viewTexts.get(textLine17Id);
                    if (text.equals("")) {
                        text = null;
                    }
                } else if (viewTexts.containsKey(textLine16Id)) {
                    text = viewTexts.get(textLine16Id);
                    if (text.equals("")) {
                        text = null;
                    }
                } else if (viewTexts.containsKey(textLine15Id)) {
                    text = viewTexts.get(textLine15Id);
                    if (text.equals("")) {
                        text = null;
                    }
                } else if (viewTexts.containsKey(textLine14Id)) {
                    text = viewTexts.get(textLine14Id);
                    if (text.equals("")) {
                        text = null;
                    }
                } else if (viewTexts.containsKey(textLine13Id)) {
                    text = viewTexts.get(textLine13Id);
                    if (text.equals("")) {
                        text = null;
                    }
                } else if (viewTexts.containsKey(textLine12Id)) {
                    text = viewTexts.get(textLine12Id);
                    if (text.equals("")) {
                        text = null;
                    }
                } else if (viewTexts.containsKey(textLine11Id)) {
                    text = viewTexts.get(textLine11Id);
                    if (text.equals("")) {
                        text = null;
                    }
                } else if (viewTexts.containsKey(textLine10Id)) {
                    text = viewTexts.get(textLine10Id);
                    if (text.equals("")) {
                        text = null;
                    }
                } else {
                    text = null;
                }

                // When a line was found, or no view marked "4" exists, title is that line;
                // otherwise title is the text of the view marked "4", or null if that text is
                // empty.
                if (text != null || !viewTexts.containsKey(subtextId)) {
                    title = text;
                } else {
                    title = viewTexts.get(subtextId);
                    if (!title.equals("")) {
                        if (text != null) {
                            title = text + "\n" + title;
                        }
                    } else {
                        title = text;
                    }
                }
            }
            // As in NotificationService: subtitle goes to entry.text, subtext to entry.title and
            // title to entry.subtitle, and null values leave the fields untouched.
            if (subtitle != null) {
                entry.text = subtitle;
            }
            if (subtext != null) {
                entry.title = subtext;
            }
            if (title != null) {
                entry.subtitle = title;
            }
            // && binds tighter than ||, so subtitle moves into title when title is null, or when
            // title is empty and subtitle is non-empty. Example: texts {titleId:"Sender",
            // textLine12Id:"Hi"} give entry.text "Sender", entry.title null and entry.subtitle
            // "Hi"; here title becomes "Hi" and subtitle becomes null.
            if (entry.title == null || entry.title.equals("") && entry.subtitle != null && !entry.subtitle.equals("")) {
                entry.title = entry.subtitle;
                entry.subtitle = null;
            }
            // Drops subtitle when it only repeats title, comparing both as strings.
            if (entry.title != null && entry.subtitle != null
                    && entry.title.toString().equals(entry.subtitle.toString())) {
                entry.subtitle = null;
            }
            // Any subtitle that is still set follows title on a line of its own, so title keeps
            // its own text.
            if (entry.subtitle != null) {
                entry.title = entry.title + "\n" + entry.subtitle;
            }
        }
        return entry;
    }

    /**
     * Inflates the expanded layout, fills it with the sample texts and records the marker view
     * ids; used for both the big-text and inbox samples.
     */
    @TargetApi(16)
    private void inflateBigView(Notification notification, Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup viewGroup = (ViewGroup) layoutInflater.inflate(notification.bigContentView.getLayoutId(), null);
        notification.bigContentView.reapply(context, viewGroup);
        findViewIds(viewGroup);
    }

    // Reads the texts set on a RemoteViews through its private action list
    private static HashMap<Integer, CharSequence> extractTexts(RemoteViews remoteViews) {
        ArrayList<?> list = null;
        HashMap<Integer, CharSequence> texts = new HashMap<Integer, CharSequence>();
        try {
            // mActions is a private field, so getDeclaredField plus setAccessible is needed; if it
            // is missing, the exception is printed and an empty map is returned.
            Field field = remoteViews.getClass().getDeclaredField("mActions");

            if (field != null) {
                field.setAccessible(true);
                list = (ArrayList<?>) field.get(remoteViews);
            }
            if (list == null) {
                return texts;
            }

            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                // Each action is written to a Parcel and read back from the start, so what is read
                // depends on the layout that action's writeToParcel produces.
                Parcelable parcelable = (Parcelable) iterator.next();
                Parcel parcel = Parcel.obtain();
                parcelable.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                // Only actions whose first int is 2 are examined, and of those only "setText"
                // calls add an entry, keyed by view id; one int is skipped before the CharSequence
                // is read.
                if (parcel.readInt() == 2) {
                    int viewId = parcel.readInt();
                    String methodName = parcel.readString();
                    if (methodName != null) {
                        if (methodName.equals("setText")) {
                            parcel.readInt();
                            CharSequence value = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
                            texts.put(viewId, value);
                        }
                    }
                }
                parcel.recycle();
            }
            return texts;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return texts;
    }

    /**
     * Depth-first walk: nested groups are searched before later siblings. A later match for the
     * same marker overwrites the id, so across the sample layouts the last match found is kept.
     */
    private void findViewIds(ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childAt = viewGroup.getChildAt(index);
            if (childAt instanceof ViewGroup) {
                findViewIds((ViewGroup) childAt);
            } else if (childAt instanceof TextView) {
                String tag = ((TextView) childAt).getText().toString();
                int id = childAt.getId();
                // Markers "2", "3", "5" and "6" are matched but record no id.
                if (tag.equals("1")) {
                    titleId = id;
                } else if (tag.equals("2") || tag.equals("3")) {

                } else if (tag.equals("4")) {
                    subtextId = id;
                } else if (tag.equals("5") || tag.equals("6")) {

                } else if (tag.equals("7")) {
                    bigTextId = id;
                } else if (tag.equals("8")) {
                    bigTextTitleId = id;
                } else if (tag.equals("9")) {
                    secondaryTitleId = id;
                } else if (tag.equals("10")) {
                    textLine10Id = id;
                } else if (tag.equals("11")) {
                    textLine11Id = id;
                } else if (tag.equals("12")) {
                    textLine12Id = id;
                } else if (tag.equals("13")) {
                    textLine13Id = id;
                } else if (tag.equals("14")) {
                    textLine14Id = id;
                } else if (tag.equals("15")) {
                    textLine15Id = id;
                } else if (tag.equals("16")) {
                    textLine16Id = id;
                } else if (tag.equals("17")) {
                    textLine17Id = id;
                } else if (tag.equals("18")) {
                    textLine18Id = id;
                } else if (tag.equals("19")) {
                    textLine19Id = id;
                }
            } else if (childAt instanceof ImageView && ((ImageView) childAt).getDrawable() != null) {
                childAt.getId();
            }
        }
    }
}
