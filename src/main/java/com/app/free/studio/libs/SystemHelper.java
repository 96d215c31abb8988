package com.app.free.studio.libs;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.app.free.studio.lockscreen.KeyguardService;

import java.util.List;

/*
 * The app's own helpers: picked-image paths, px to sp, and the package in front.
 */
public class SystemHelper {
	/** File path of a picked image: MediaStore DATA column, or the path of a file: Uri; null if none. */
	public static String getImagePath(Context context, Uri uri) {
		if (uri == null)
			return null;
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		Uri queryUri = uri;
		String selection = null;
		String[] args = null;
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			selection = MediaStore.Images.Media._ID + "=?";
			args = new String[]{split[split.length - 1]};
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(queryUri,
					new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}

	/** A pixel size as sp. */
	public static float pxToSp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}

	/** Package of the app in front (API 22+, usage stats of the last minute), "" if unknown. */
	public static String getForegroundPackage() {
		Context context = KeyguardService.getInstance();
		if (context == null || Build.VERSION.SDK_INT < 22)
			return "";
		UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		List<UsageStats> stats = usm == null ? null
				: usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 60000, now);
		String front = "";
		long last = 0;
		if (stats != null)
			for (UsageStats s : stats)
				if (s.getLastTimeUsed() > last) {
					last = s.getLastTimeUsed();
					front = s.getPackageName();
				}
		return front;
	}
}
