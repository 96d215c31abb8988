/*
 * Opens store pages, the share chooser and other apps. Store requests go through open, which tries
 * a market URI and falls back to the matching web page. start adds FLAG_ACTIVITY_NEW_TASK when the
 * context is not an Activity, which startActivity needs outside an activity. init caches the app's
 * package name; ownPackage falls back to the context until init has run.
 */
package com.app.free.studio.lockscreen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.app.free.studio.firefly.locker.R;

public final class AppLauncher {
    private static final String MARKET_DETAILS = "market://details?id=";
    private static final String WEB_DETAILS = "https://play.google.com/store/apps/details?id=";
    private static final String PUBLISHER = "Free Studio";
    /**
     * Null until init is called.
     */
    private static String packageName;

    public static void init(Context context) {
        packageName = context.getPackageName();
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The shared text is the app name, a space, then the store web link for this package.
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + " " + WEB_DETAILS + ownPackage(activity));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to)));
    }

    public static void rateApp(Activity activity) {
        openMarket(activity, ownPackage(activity));
    }

    public static void openMarket(Activity activity, String pkg) {
        open(activity, MARKET_DETAILS + pkg, WEB_DETAILS + pkg);
    }

    public static void openMoreApps(Activity activity) {
        showMore(activity);
    }

    public static void showMore(Context context) {
        // Uri.encode turns the space in the publisher name into %20 so the query fits in both
        // URIs.
        String query = "pub:" + Uri.encode(PUBLISHER);
        open(context, "market://search?q=" + query, "https://play.google.com/store/search?q=" + query);
    }

    public static void launch(Context context, String pkg) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        // No launch intent, because the package is missing or has no launcher activity, sends the
        // user to its store page instead.
        if (intent == null) {
            open(context, MARKET_DETAILS + pkg, WEB_DETAILS + pkg);
        } else {
            start(context, intent);
        }
    }

    private static String ownPackage(Context context) {
        return packageName != null ? packageName : context.getPackageName();
    }

    // Without a market app the same page opens in the browser.
    private static void open(Context context, String marketUri, String webUri) {
        try {
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
        } catch (ActivityNotFoundException e) {
            // If no app handles the web URI either, this ActivityNotFoundException propagates to
            // the caller.
            start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
        }
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
