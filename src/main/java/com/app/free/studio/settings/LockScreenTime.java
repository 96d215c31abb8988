/*
 * Shows the lock screen time choices from a string array, with a check mark on the stored choice.
 * Tapping a different row remembers its position and passes its label to chooseItem.
 * onItemSelected returns to MoreSettings for the "more" label. For any other title it first stores
 * the remembered position under key_lock_screen_time and then opens MoreSettings.
 */
package com.app.free.studio.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.ArrayList;

public class LockScreenTime extends SettingsActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private SettingsItemAdapter adapter;
	private int currentIndex, savedTimeIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackLabel(getString(R.string.more));
	    super.onCreate(savedInstanceState);  
	    setScreenTitle(getString(R.string.lock_screen));
	    savedTimeIndex = LockScreenUtils.getLockScreenTimeIndex(this);
	    listView = (ListView) findViewById(R.id.list);
	    ArrayList<SettingsItemAdapter.ListItem> list = new ArrayList<SettingsItemAdapter.ListItem>();
	    String[] timeString = this.getResources().getStringArray(R.array.lock_screen_time);
	    int length = timeString.length;
	    for (int i = 0; i < length; i++) {
	    	SettingsItemAdapter.ItemStyle style = SettingsItemAdapter.ItemStyle.RECT;
	    	// Only the row at the stored index shows its check mark.
	    	int checkVisibility = savedTimeIndex == i ? View.VISIBLE : View.INVISIBLE;
	    	// The first row gets rounded top corners, the last rounded bottom corners, and the
	    	// rest are plain rectangles; with one entry only the top style applies, because i == 0
	    	// is tested first.
	    	if (i ==0 ) {
	    		style = SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP;
	    	} else if (i == length - 1) {
	    		style = SettingsItemAdapter.ItemStyle.ROUND_CORNER_BOTTOM;
	    	}
	    	list.add(new SettingsItemAdapter.ListItem(null, style, timeString[i], -1, checkVisibility));
	    }
	    
	    adapter = new SettingsItemAdapter(list, this);
	    listView.setAdapter(adapter);
	    listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the already-saved row does nothing.
		if (savedTimeIndex != position) {
			currentIndex = position;
			TextView textView = (TextView) view.findViewById(R.id.textValue);
			String name = textView.getText().toString();
			chooseItem(name);
		}
	}

	@Override
	public final void onItemSelected(String title) {
		if (getString(R.string.more).equals(title)) {
			openScreen(MoreSettings.class);
		} else {
			// The stored value is the position in the string array, not a time value.
			LockScreenUtils.putIntPref(this, "key_lock_screen_time", currentIndex);
			LockScreenUtils.startActivityWithTransition(this, MoreSettings.class, true);
		}
	}
}
