/*
 * Lists the lock styles from a string array, with a check mark on the style index read from
 * preferences. Tapping a row remembers its position and passes its label to chooseItem.
 * onItemSelected returns to LockScreenSettings for the app-name label. For any other title it
 * moves the check mark, stores the new index under key_ios_style when it changed, and then opens
 * LockScreenSettings.
 */
package com.app.free.studio.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.ArrayList;

public class LockStyleSelect extends SettingsActivity implements AdapterView.OnItemClickListener {
	
	private ListView listView;
	private SettingsItemAdapter adapter;
	private int currentIndex, savedStyleIndex;
	private final Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setBackLabel(getString(R.string.app_name));
	    super.onCreate(savedInstanceState);   
	    setScreenTitle(getString(R.string.lock_style_select));
	    savedStyleIndex = LockScreenUtils.getIosStyle(this);
	    listView = (ListView) findViewById(R.id.list);
	    ArrayList<SettingsItemAdapter.ListItem> list = new ArrayList<SettingsItemAdapter.ListItem>();
	    String[] styleNames = this.getResources().getStringArray(R.array.lock_style);
	    int length = styleNames.length;
	    for (int i = 0; i < length; i++) {
	    	SettingsItemAdapter.ItemStyle itemStyle = SettingsItemAdapter.ItemStyle.RECT;
	    	// Only the row at the saved style index shows its check mark.
	    	int checkVisibility = savedStyleIndex == i ? View.VISIBLE : View.INVISIBLE;
	    	// First row rounded at the top, last row rounded at the bottom, middle rows
	    	// rectangular.
	    	if (i ==0 ) {
	    		itemStyle = SettingsItemAdapter.ItemStyle.ROUND_CORNER_TOP;
	    	} else if (i == length - 1) {
	    		itemStyle = SettingsItemAdapter.ItemStyle.ROUND_CORNER_BOTTOM;
	    	}
	    	list.add(new SettingsItemAdapter.ListItem(null, itemStyle, styleNames[i], -1, checkVisibility));
	    }
	    
	    adapter = new SettingsItemAdapter(list, this);
	    listView.setAdapter(adapter);
	    listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		currentIndex = position;
		TextView textView = (TextView) view.findViewById(R.id.textValue);
		String name = textView.getText().toString();
		chooseItem(name);
	}

	@Override
	public final void onItemSelected(String title) {
		if (getString(R.string.app_name).equals(title)) {
			openScreen(LockScreenSettings.class);
		} else {
			// When the choice changed, the check mark moves and the new index is stored. For
			// example, with style 0 saved and row 2 chosen, row 2 shows the check, row 0 hides it,
			// and key_ios_style becomes 2. Choosing the saved row stores nothing and only
			// navigates back.
			if (savedStyleIndex != currentIndex) {
				((SettingsItemAdapter.ListItem) adapter
						.getItem(currentIndex)).visibility = View.VISIBLE;
				((SettingsItemAdapter.ListItem) adapter
						.getItem(savedStyleIndex)).visibility = View.INVISIBLE;
				adapter.notifyDataSetChanged();
				LockScreenUtils.putIntPref(this, "key_ios_style", currentIndex);
			}
			LockScreenUtils.startActivityWithTransition(this, LockScreenSettings.class, true);
		}
	}
}
