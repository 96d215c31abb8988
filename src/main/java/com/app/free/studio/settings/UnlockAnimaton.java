/*
 * Lists the unlock animation names from R.array.unlock_animation, showing a marker on the row at
 * the stored style index. onItemClick records the tapped position; onItemSelected either opens
 * LockScreenSettings for the back label or, when the position differs from the stored one, moves
 * the marker and saves it under "key_unlock_animation_style" before returning to
 * LockScreenSettings.
 */
package com.app.free.studio.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.customer.SettingsItemAdapter.ItemStyle;
import com.app.free.studio.customer.SettingsItemAdapter.ListItem;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class UnlockAnimaton extends SettingsActivity implements
		OnItemClickListener {
	private SettingsItemAdapter adapter;
	private ListView listView;
	/**
	 * Row position whose marker is visible, equal to the saved animation index.
	 */
	private int selectedStyle;
	private int clickedIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackLabel(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setScreenTitle(getString(R.string.unlock_animation));
		selectedStyle = LockScreenUtils.getUnlockAnimationStyle(this);
		listView = (ListView) findViewById(R.id.list);
		List<ListItem> items = new ArrayList<SettingsItemAdapter.ListItem>();
		final String[] unlockAnimation = getResources().getStringArray(
				R.array.unlock_animation);
		// The first row gets top corners, the last row bottom corners and the rest are square;
		// with a single name only the top style applies, because i == 0 is checked first.
		for (int i = 0, j = unlockAnimation.length; i < j; i++) {
			ItemStyle style = ItemStyle.RECT;
			int visibility = (i == selectedStyle) ? View.VISIBLE
					: View.INVISIBLE;
			if (i == 0) {
				style = ItemStyle.ROUND_CORNER_TOP;
			} else if (i == j - 1) {
				style = ItemStyle.ROUND_CORNER_BOTTOM;
			}
			items.add(new ListItem(null, style, unlockAnimation[i], -1,
					visibility));
		}
		adapter = new SettingsItemAdapter(items, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		clickedIndex = position;
		TextView titleView = (TextView) view.findViewById(R.id.textValue);
		chooseItem(titleView.getText().toString());
	}

	@Override
	public final void onItemSelected(String text) {
		if (getString(R.string.app_name).equals(text)) {
			openScreen(LockScreenSettings.class);
		} else {
			// E.g. with 0 stored, tapping row 3 shows row 3's marker, hides row 0's and saves 3;
			// tapping the stored row saves nothing.
			if (selectedStyle != clickedIndex) {
				((ListItem) adapter.getItem(clickedIndex)).visibility = View.VISIBLE;
				((ListItem) adapter.getItem(selectedStyle)).visibility = View.INVISIBLE;
				adapter.notifyDataSetChanged();
				LockScreenUtils.putIntPref(this,
						"key_unlock_animation_style", clickedIndex);
			}
			// Returns to the main settings screen in both cases.
			LockScreenUtils.startActivityWithTransition(this,
					LockScreenSettings.class, true);
		}
	}

}
