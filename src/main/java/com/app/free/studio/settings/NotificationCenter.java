/*
 * Lists installed apps through PackageListAdapter, loading them off the main thread while a
 * loading indicator is visible. A worker thread fetches the sorted app list; the adapter is then
 * built, bound and attached on the UI thread, where the indicator is hidden. The adapter is
 * released when the activity is destroyed.
 */
package com.app.free.studio.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.app.free.studio.customer.PackageListAdapter;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.List;

public class NotificationCenter extends SettingsActivity {

	ListView listView;

	PackageListAdapter adapter;

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackLabel(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setScreenTitle(getString(R.string.notification_center));

		listView = (ListView) findViewById(R.id.list);

		findViewById(R.id.loading).setVisibility(View.VISIBLE);

		// Fetching installed apps can take a while, so it runs on its own thread; views are
		// touched only inside runOnUiThread.
		new Thread(){
			@Override
			public void run() {
				final List packages = LockScreenUtils.getInstalledAppsSorted(NotificationCenter.this);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Nothing is built for a screen that the user has already left.
						if (isFinishing()) return;
						adapter = new PackageListAdapter(packages, NotificationCenter.this);
						adapter.bindListView(listView);
						listView.setAdapter(adapter);
						findViewById(R.id.loading).setVisibility(View.GONE);
					}
				});
			}
		}.start();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public final void onItemSelected(String text) {
		// Only the app-name text leads anywhere, back to LockScreenSettings.
		if (getString(R.string.app_name).equals(text)) {
			openScreen(LockScreenSettings.class);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// adapter is still null if the activity is destroyed before loading finishes.
		if (adapter != null)
			adapter.release();
	}
}
