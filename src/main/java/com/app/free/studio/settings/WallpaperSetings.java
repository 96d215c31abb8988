/*
 * Lets the user choose where the lock-screen wallpaper comes from: the built-in set, a gallery
 * image, or a gallery image cropped to the screen. A tap stores the row position and passes the
 * row's text to chooseItem, and onItemSelected uses that position to open a screen or start a
 * pick. Picks and crops come back through onActivityResult under request codes 1 to 3, which write
 * the two gallery path preferences. refreshState reads those preferences to decide which row shows
 * its mark, and a preference listener clears both paths when the built-in wallpaper key changes.
 */
package com.app.free.studio.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.customer.SettingsItemAdapter.ItemStyle;
import com.app.free.studio.customer.SettingsItemAdapter.ListItem;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.libs.SystemHelper;
import com.app.free.studio.lockscreen.AppLauncher;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.io.File;
import java.util.ArrayList;

public class WallpaperSetings extends SettingsActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, AdapterView.OnItemClickListener {

	private ListView listView;
	/**
	 * Position of the last tapped row, set in onItemClick and read by onItemSelected: 0 built-in,
	 * 1 gallery, 2 gallery with crop, 3 the optional more row.
	 */
	private int selectedIndex;
	private SettingsItemAdapter adapter;
	/**
	 * Name of the crop output file, generated before the crop pick and resolved to a path both
	 * when the crop is launched (request 3) and when its result is stored (request 2), so it must
	 * stay the same between those two results.
	 */
	private String cropFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.setBackLabel(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		super.setScreenTitle(getString(R.string.replace_wallpaper));

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(
				R.id.top_bar).getLayoutParams();
		// Top bar height is 18% of the screen width, truncated; for example a 1080 px wide screen
		// gives 1080 * 0.18 = 194.4, so 194 px.
		params.height = (int) (LockScreenUtils.getScreenWidth(this) * 0.18);


		LockScreenUtils.getIntPref(this,
				"key_set_wallpaper", 0);
		listView = (ListView) findViewById(R.id.list);

		ArrayList<SettingsItemAdapter.ListItem> items = new ArrayList<SettingsItemAdapter.ListItem>();

		// Row order matters: refreshState and onItemSelected address rows 0 to 2 by index.
		items.add(new SettingsItemAdapter.ListItem(null,
				SettingsItemAdapter.ItemStyle.RECT, R.string.use_iphone_wallpaper,
				-1));
		items.add(new SettingsItemAdapter.ListItem(null,
				SettingsItemAdapter.ItemStyle.RECT, R.string.gallery,
				-1));
		items.add(new SettingsItemAdapter.ListItem(null,
				SettingsItemAdapter.ItemStyle.ROUND_CORNER_BOTTOM, R.string.gallery_crop,
				-1));
		// The fourth row (index 3) exists only when key_show_more is true, and refreshState never
		// changes its visibility.
		if (LockScreenUtils.getBooleanPref(this, "key_show_more", false)) {
			ListItem item = new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, getString(R.string.more), -1, View.INVISIBLE);
			items.add(item);
		}

		// Registered here and unregistered in onDestroy.
		LockScreenUtils.getPrefs(this).registerOnSharedPreferenceChangeListener(WallpaperSetings.this);

		adapter = new SettingsItemAdapter(items, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Must run after the adapter is created, since refreshState reads rows through it.
		refreshState();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			LockScreenUtils.getPrefs(this)
					.unregisterOnSharedPreferenceChangeListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results that are not RESULT_OK, or that carry no data, leave the preferences untouched.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				// Plain gallery pick: the resolved path is stored and the crop path cleared, so
				// refreshState marks row 1; if the path resolves to null nothing changes.
				if (requestCode == 1) {
					try {
						Uri selectedImage = data.getData();
						String filePath = SystemHelper.getImagePath(this, selectedImage);
						if (filePath != null) {
							LockScreenUtils.putStringPref(this, "key_gallery_wallpaper", filePath);
							LockScreenUtils.putStringPref(this, "key_gallery_wallpaper_crop", "");
							refreshState();
						}
					} catch (Exception e) {
						e.printStackTrace();

					}

				} else if (requestCode == 2) {
					try {
						LockScreenUtils.putStringPref(this, "key_gallery_wallpaper_crop",
								LockScreenUtils.getWallpaperFile(this, cropFileName));
						LockScreenUtils.putStringPref(this, "key_gallery_wallpaper", "");
						refreshState();
					} catch (Exception e) {
						e.printStackTrace();

					}

				} else if (requestCode == 3) {
					// Image picked for cropping: a crop intent reads the picked file and writes to
					// the wallpaper file named by cropFileName, with the screen width and height
					// passed to putCropExtras, and its result returns as request 2.
					Uri selectedImage = data.getData();
					String filePath = SystemHelper.getImagePath(this, selectedImage);
					if (filePath != null) {
						// A name is generated here if none is held, so the crop still has an
						// output file.
						if (cropFileName == null) {
							cropFileName = LockScreenUtils.getWallpaperFileName();
						}
						selectedImage = Uri.fromFile(new File(LockScreenUtils.getWallpaperFile(this, cropFileName)));
						Intent intent = new Intent("com.android.camera.action.CROP");
						intent.setDataAndType(Uri.fromFile(new File(filePath)), "image/*");
						LockScreenUtils.putCropExtras(intent, selectedImage, LockScreenUtils.getScreenWidth(this),
								LockScreenUtils.getScreenHeight(this));
						startActivityForResult(intent, 2);
					}

				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectedIndex = position;
		// Each row must contain a textValue view; its text is what chooseItem receives.
		TextView textView = (TextView) view.findViewById(R.id.textValue);
		String text = textView.getText().toString();
		chooseItem(text);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Choosing a built-in wallpaper changes this key; clearing both gallery paths makes
		// refreshState mark row 0 again.
		if (key.equals("key_set_wallpaper")) {
			LockScreenUtils.putStringPref(this, "key_gallery_wallpaper", "");
			LockScreenUtils.putStringPref(this, "key_gallery_wallpaper_crop", "");
			refreshState();
		}
	}

	/**
	 * Exactly one of rows 0 to 2 is made visible, with the crop path taking precedence over the
	 * plain path; for example an empty crop path and a non-empty gallery path mark row 1 only.
	 */
	private void refreshState() {
		LockScreenUtils.getIntPref(this,
				"key_set_wallpaper", 0);
		String filePath = LockScreenUtils.getStringPref(this, "key_gallery_wallpaper", "");
		String cropFilePath = LockScreenUtils.getStringPref(this, "key_gallery_wallpaper_crop", "");

		ListItem item0 = (ListItem) adapter.getItem(0);
		if (!"".equals(cropFilePath)) {
			item0.visibility = View.INVISIBLE;
			((ListItem) adapter.getItem(1)).visibility = View.INVISIBLE;
			((ListItem) adapter.getItem(2)).visibility = View.VISIBLE;
		} else if (!"".equals(filePath)) {
			item0.visibility = View.INVISIBLE;
			((ListItem) adapter.getItem(1)).visibility = View.VISIBLE;
			((ListItem) adapter.getItem(2)).visibility = View.INVISIBLE;
		} else {
			item0.visibility = View.VISIBLE;
			((ListItem) adapter.getItem(1)).visibility = View.INVISIBLE;
			((ListItem) adapter.getItem(2)).visibility = View.INVISIBLE;
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onItemSelected(String item) {
		// Matches the back label set in onCreate, so that text returns to LockScreenSettings
		// instead of acting on a row.
		if (getString(R.string.app_name).equals(item)) {
			super.openScreen(LockScreenSettings.class);
		} else {
			switch (selectedIndex) {
			case 0:
				LockScreenUtils.startActivityWithTransition(this,
						IosWallpaper.class, false);
				break;

			case 1:
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, 1);
				break;
			case 2:
				try {
					// A new file name is generated on each crop choice, before the picker opens.
					cropFileName = LockScreenUtils.getWallpaperFileName();
					Intent cropPickIntent = new Intent(Intent.ACTION_GET_CONTENT);
					cropPickIntent.setType("image/*");
					startActivityForResult(cropPickIntent, 3);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 3:
				// Reachable only when the more row was added in onCreate.
				AppLauncher.showMore(this);
				break;
			default:
				break;
			}
		}
	}

}
