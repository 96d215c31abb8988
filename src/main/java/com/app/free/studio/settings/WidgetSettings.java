/*
 * Lets the user set one app widget for the lock screen, or none. Choosing the widget row allocates
 * an id from appWidgetHost and starts the system widget picker (request 0); if the picked provider
 * has a configure activity it runs next (request 1). applyWidget then frees the previous id,
 * stores the new label and id in preferences and updates the rows. Choosing none frees the id,
 * stores INVALID_APPWIDGET_ID and an empty name, and clears the widget view if the service is
 * bound. The activity binds to KeyguardService on create, uses its widget host once connected, and
 * unbinds on destroy.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.customer.SettingsItemAdapter.ItemStyle;
import com.app.free.studio.customer.SettingsItemAdapter.ItemSwitch;
import com.app.free.studio.customer.SettingsItemAdapter.ListItem;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.KeyguardService;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.ArrayList;

public class WidgetSettings extends SettingsActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Id of the widget in use, loaded from preferences; INVALID_APPWIDGET_ID means none, and the
	 * id is deleted from the host when replaced or cleared.
	 */
	private int currentWidgetId;
	private AppWidgetHost appWidgetHost = null;
	private String widgetName;
	private ListView listView;
	/**
	 * Position of the last tapped row, read by onItemSelected.
	 */
	private int selectedIndex;
	private SettingsItemAdapter adapter;

	/**
	 * Non-null only while the service is connected.
	 */
	private KeyguardService keyguardService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackLabel(getString(R.string.app_name));
		super.onCreate(savedInstanceState);

		setScreenTitle(getString(R.string.widget));

		currentWidgetId = LockScreenUtils.getWidgetId(this);
		widgetName = LockScreenUtils.getWidgetName(this);
		listView = (ListView) findViewById(R.id.list);

		ArrayList<SettingsItemAdapter.ListItem> items = new ArrayList<SettingsItemAdapter.ListItem>();
		// An empty stored name means no widget: row 0 gets the visible mark and row 1 is hidden,
		// and the reverse otherwise.
		boolean noneSelected = "".equals(widgetName);
		items.add(new SettingsItemAdapter.ListItem(null,
				SettingsItemAdapter.ItemStyle.RECT, getString(R.string.none),
				-1, noneSelected ? View.VISIBLE : View.INVISIBLE));
		items.add(new SettingsItemAdapter.ListItem(null,
				SettingsItemAdapter.ItemStyle.RECT,
				getString(R.string.choose_widget),
				widgetName,
				noneSelected ? View.INVISIBLE : View.VISIBLE));
		// Switch row bound to the key_hide_widget_click preference, added with its visibility set
		// to INVISIBLE.
		ListItem item = new ListItem(new ItemSwitch("key_hide_widget_click", true), ItemStyle.ROUND_CORNER_TOP, R.string.hide_click_blank,
				-1);
		item.visibility = View.INVISIBLE;
		items.add(item);

		adapter = new SettingsItemAdapter(items, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// A host with the service's id, for results and taps that come before the service binds;
		// the service's own host replaces it once bound.
		appWidgetHost = new AppWidgetHost(getApplicationContext(), 2048);
		// Bind to KeyguardService to get its widget host
		try {
			Intent intent = new Intent(this, KeyguardService.class);
			// Binding completes asynchronously; serviceConnection fills keyguardService and
			// appWidgetHost later.
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stays 0 when the result carries no widget id extra.
		int appWidgetId = 0;
		// Result of the widget picker: on OK, a provider with a configure activity is sent there
		// under request 1, otherwise the id is stored and applied directly; on cancel the
		// allocated id is deleted and the screen closes.
		if (requestCode == 0) {
			if (data != null) {
				if (data.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID))
					appWidgetId = data.getExtras().getInt(
							AppWidgetManager.EXTRA_APPWIDGET_ID);
				if (resultCode == Activity.RESULT_OK) {
					AppWidgetProviderInfo info = AppWidgetManager.getInstance(
							getBaseContext()).getAppWidgetInfo(appWidgetId);
					if (info.configure != null) {
						Intent configureIntent = new Intent(
								AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
						configureIntent.setComponent(info.configure);
						configureIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
								appWidgetId);
						try {
							startActivityForResult(configureIntent, 1);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					} else {
						LockScreenUtils.putIntPref(this, "key_widget_id", appWidgetId);
						applyWidget(appWidgetId);
					}
				} else {
					appWidgetHost.deleteAppWidgetId(appWidgetId);
					finish();
				}
			} else {
				finish();
			}
		} else if (requestCode == 1) {
			if (data != null) {
				Bundle extra = data.getExtras();
				appWidgetId = extra.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
						0);
				if (resultCode == Activity.RESULT_OK) {
					applyWidget(appWidgetId);
				} else {
					appWidgetHost.deleteAppWidgetId(appWidgetId);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			unbindService(serviceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedIndex = position;
		TextView textView = (TextView) view.findViewById(R.id.textValue);
		String text = textView.getText().toString();
		chooseItem(text);
	}

	/**
	 * Does nothing if the id has no provider info. Otherwise the previous id is deleted before
	 * switching; for example with current id 5 and new id 7, id 5 is deleted and 7 becomes current
	 * and is stored.
	 */
	private void applyWidget(int appWidgetId) {
		AppWidgetProviderInfo info = AppWidgetManager.getInstance(
				getBaseContext()).getAppWidgetInfo(appWidgetId);
		if (info != null) {
			widgetName = AppWidgetManager.getInstance(getBaseContext())
					.getAppWidgetInfo(appWidgetId).label;
			if (currentWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				appWidgetHost.deleteAppWidgetId(currentWidgetId);
			}

			currentWidgetId = appWidgetId;

			((ListItem) adapter.getItem(0)).visibility = View.INVISIBLE;
			((ListItem) adapter.getItem(1)).visibility = View.VISIBLE;
			((ListItem) adapter.getItem(1)).valueText = widgetName;
			adapter.notifyDataSetChanged();

			LockScreenUtils.putStringPref(this, "key_widget_name", widgetName);
			LockScreenUtils.putIntPref(this, "key_widget_id", currentWidgetId);
		}
	}

	@Override
	public final void onItemSelected(String item) {

		if (getString(R.string.app_name).equals(item)) {
			openScreen(LockScreenSettings.class);
		} else {

			try {
				// Row 0 (none): marks row 0, clears the shown and stored name, frees the id and
				// stores INVALID_APPWIDGET_ID before opening LockScreenSettings.
				if (selectedIndex == 0) {
					((ListItem) adapter.getItem(selectedIndex)).visibility = View.VISIBLE;
					((ListItem) adapter.getItem(1)).visibility = View.INVISIBLE;
					((ListItem) adapter.getItem(1)).valueText = widgetName = "";
					adapter.notifyDataSetChanged();
					if (keyguardService != null) {
						keyguardService.clearWidgetView();
					}
					if (currentWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
						appWidgetHost.deleteAppWidgetId(currentWidgetId);
						currentWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
					}
					LockScreenUtils.putIntPref(this, "key_widget_id", AppWidgetManager.INVALID_APPWIDGET_ID);
					LockScreenUtils.startActivityWithTransition(this, LockScreenSettings.class, true);
					LockScreenUtils.putStringPref(this, "key_widget_name", widgetName);
				} else {
					// Any other position allocates a fresh id first, because the pick intent must
					// carry it in EXTRA_APPWIDGET_ID; the result returns as request 0.
					int appWidgetId = appWidgetHost.allocateAppWidgetId();
					Intent pickIntent = new Intent(
							AppWidgetManager.ACTION_APPWIDGET_PICK);
					pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
							appWidgetId);
					startActivityForResult(pickIntent, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceDisconnected(ComponentName name) {
			// After a disconnect both fields are null until the service connects again.
			keyguardService = null;
			appWidgetHost = null;
		}

		@Override
		public final void onServiceConnected(ComponentName name,
				IBinder service) {
			// Only a KeyguardService.LocalBinder is used; any other binder leaves the fields
			// unchanged, and the host created in onCreate stays in place.
			if (service instanceof KeyguardService.LocalBinder) {
				keyguardService = ((KeyguardService.LocalBinder) service).getService();
				appWidgetHost = keyguardService.getWidgetHost();
			}
		}
	};
}
