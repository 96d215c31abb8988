/*
 * Lists the slide styles from a string array and marks the stored one. Picking a style saves its
 * index under "key_slide_stye" and returns to LockScreenSettings, while the back label returns
 * there without saving anything.
 */
package com.app.free.studio.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.free.studio.customer.SettingsItemAdapter;
import com.app.free.studio.customer.SettingsItemAdapter.ItemStyle;
import com.app.free.studio.customer.SettingsItemAdapter.ListItem;
import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;

import java.util.ArrayList;

public class SlideStyleSelect extends SettingsActivity implements AdapterView.OnItemClickListener{
	private int selectedIndex;
	private int clickedIndex;
	private ListView listView;
	private SettingsItemAdapter adapter;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so that the title tap and the Back key route here as a back
		// action.
		setBackLabel(getString(R.string.app_name));
        super.onCreate(savedInstanceState);
        setScreenTitle(getString(R.string.slide_style));
        
        // The stored style index is used directly as a row position, so it must lie within the
        // array for any marker to show.
        selectedIndex = LockScreenUtils.getSlideStyle(this);
        
        listView = (ListView) findViewById(R.id.list);
        ArrayList<ListItem> dataList = new ArrayList<ListItem>();

        String[] values = getResources().getStringArray(R.array.slide_style);
        int size = values.length;
        for(int i=0; i<size; i++){
        	ItemStyle style = ItemStyle.RECT;
        	int visibility = (i==selectedIndex) ? View.VISIBLE : View.INVISIBLE;
        	// The first row gets top rounded corners, the last row bottom ones, and the middle
        	// rows plain rectangles.
        	if(i == 0){
        		style = ItemStyle.ROUND_CORNER_TOP;
        	}else if(i == size - 1){
        		style = ItemStyle.ROUND_CORNER_BOTTOM;
        	}
        	dataList.add(new ListItem(null, style, values[i], -1, visibility));
        }
        
        adapter = new SettingsItemAdapter(dataList, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		clickedIndex = position;
		chooseItem(((TextView)view.findViewById(R.id.textValue)).getText().toString());
	}

	@Override
	public final void onItemSelected(String item) {
		if(getString(R.string.app_name).equals(item)){
			openScreen(LockScreenSettings.class);
			return;
		}
		// Tapping the row that is already current skips the marker swap and the preference write;
		// the screen still closes.
		if(selectedIndex != clickedIndex){
			((ListItem)adapter.getItem(clickedIndex)).visibility = View.VISIBLE;
        	((ListItem)adapter.getItem(selectedIndex)).visibility = View.INVISIBLE;
        	adapter.notifyDataSetChanged();
        	LockScreenUtils.putIntPref(this, "key_slide_stye", clickedIndex);
		}
		// The screen always leaves after a choice, so selectedIndex never needs updating here.
		LockScreenUtils.startActivityWithTransition(this, LockScreenSettings.class, true);
	}
}
