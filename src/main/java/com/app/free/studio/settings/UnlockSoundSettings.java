/*
 * Lists the unlock sounds from R.array.unlock_sound plus a final "Ring_11" row that opens the
 * system ringtone picker. Samples from LockScreenSettings.ringSounds are loaded into a one-stream
 * SoundPool half a second after setup. Choosing a different built-in row saves its position under
 * "key_unlokc_sound" and plays that row's sample. A ringtone picked in the system picker moves the
 * marker to the last row and saves its URI under "key_ring_uri". onDestroy drops pending loads
 * before releasing the pool.
 */
package com.app.free.studio.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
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

public class UnlockSoundSettings extends SettingsActivity implements
		OnItemClickListener {

	private SettingsItemAdapter adapter;
	private ListView listView;
	/**
	 * Row position currently marked; it is reassigned after each change so the next swap hides the
	 * right row.
	 */
	private int selectedSound;
	private int clickedIndex;
	/**
	 * One stream, so only one preview sounds at a time.
	 */
	SoundPool soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	/**
	 * Sample ids in ringSounds order; entries stay 0 until the delayed load runs.
	 */
	private int[] soundIds = new int[LockScreenSettings.ringSounds.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackLabel(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		setScreenTitle(getString(R.string.title_unlock_sound_setings));
		selectedSound = LockScreenUtils.getUnlockSound(this);
		listView = (ListView) findViewById(R.id.list);
		List<ListItem> items = new ArrayList<SettingsItemAdapter.ListItem>();
		final String[] soundArray = getResources().getStringArray(
				R.array.unlock_sound);
		for (int i = 0, j = soundArray.length; i < j; i++) {
			ItemStyle style = ItemStyle.RECT;
			int visibility = (i == selectedSound) ? View.VISIBLE
					: View.INVISIBLE;
			if (i == 0) {
				style = ItemStyle.ROUND_CORNER_TOP;
			} else if (i == j - 1) {
				style = ItemStyle.ROUND_CORNER_BOTTOM;
			}
			items.add(new ListItem(null, style, soundArray[i], -1, visibility));
		}
		// Extra row at position soundArray.length, marked when the saved sound equals that number;
		// onItemSelected treats it as the picker row.
		items.add(new ListItem(null, ItemStyle.RECT, "Ring_11", -1,
				(selectedSound == soundArray.length) ? View.VISIBLE
						: View.INVISIBLE));
		adapter = new SettingsItemAdapter(items, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// load the sound samples shortly after the list is set up
		final Context ctx = this;
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				for (int i = 0, j = LockScreenSettings.ringSounds.length; i < j; i++) {
					// Slot i holds the sample that row i + 1 plays.
					soundIds[i] = soundPool.load(ctx, LockScreenSettings.ringSounds[i], 1);
				}
			}
		}, 500);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The sample loading queued in onCreate must not run on the released pool.
		handler.removeCallbacksAndMessages(null);
		try {
			soundPool.release();
			soundPool = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker, missing data or a null URI leaves the selection unchanged.
		if (resultCode == RESULT_OK) {
			if (data != null) {
				Uri uri = data
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (uri != null) {
					((ListItem) adapter.getItem(selectedSound)).visibility = View.INVISIBLE;
					// The marker moves to the last row, the picker row.
					selectedSound = adapter.getCount() - 1;
					((ListItem) adapter.getItem(selectedSound)).visibility = View.VISIBLE;
					adapter.notifyDataSetChanged();
					SharedPreferences.Editor edit = LockScreenUtils.getPrefs(this).edit();
					// The index saved here is ringSounds.length + 1, and the URI is written beside
					// it in the same commit.
					edit.putInt("key_unlokc_sound", LockScreenSettings.ringSounds.length + 1);
					edit.putString("key_ring_uri", uri.toString());
					edit.commit();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void onItemSelected(String text) {
		if (getString(R.string.app_name).equals(text)) {
			openScreen(LockScreenSettings.class);
		} else {
			// the last row opens the system ringtone picker
			if (clickedIndex == adapter.getCount() - 1) {
				Intent pickRingtoneIntent = new Intent(
						RingtoneManager.ACTION_RINGTONE_PICKER);
				// Offers notification sounds under this screen's title.
				pickRingtoneIntent.putExtra(
						RingtoneManager.EXTRA_RINGTONE_TYPE,
						RingtoneManager.TYPE_NOTIFICATION);
				pickRingtoneIntent
						.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
								getString(R.string.title_unlock_sound_setings));
				// Request code 1 is not checked in onActivityResult.
				startActivityForResult(pickRingtoneIntent, 1);
			} else {
				// E.g. with 1 saved, tapping row 3 marks row 3, saves 3 and plays soundIds[2];
				// tapping the marked row does nothing.
				if (selectedSound != clickedIndex) {
					((ListItem) adapter.getItem(clickedIndex)).visibility = View.VISIBLE;
					((ListItem) adapter.getItem(selectedSound)).visibility = View.INVISIBLE;
					adapter.notifyDataSetChanged();
					LockScreenUtils.putIntPref(this, "key_unlokc_sound",
							clickedIndex);
					selectedSound = clickedIndex;
					try {
						// the first row has no sample to play
						if (selectedSound > 0) {
							soundPool.play(
									soundIds[selectedSound - 1], 1.0f, 1.0f, 0, 0,
									1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
