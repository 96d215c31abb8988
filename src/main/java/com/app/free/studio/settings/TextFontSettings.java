/*
 * Shows one preview row per font, each drawing the same sample text ("12:00" unless an
 * "extra_string" extra is given) in a different typeface, with a check marker visible only on the
 * row whose position matches the stored index. The index lives in an int preference under fontKey,
 * which an "extra_key" extra can replace. onItemClick stores the tapped position in clickedIndex
 * and hands the row text to chooseItem. onItemSelected reads that clickedIndex, moves the marker,
 * saves the position and goes on to TextFontSelect. The "requestCode" extra picks one of two row
 * orders, so a saved index only makes sense for the order it was chosen in.
 */
package com.app.free.studio.settings;

import android.content.Intent;
import android.graphics.Typeface;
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
import com.app.free.studio.libs.Typefaces;

import java.util.ArrayList;
import java.util.List;

public class TextFontSettings extends SettingsActivity implements
		OnItemClickListener{

	/**
	 * Holds the ListItem rows; onItemSelected changes their visibility fields in place and then
	 * asks the adapter to redraw.
	 */
	private SettingsItemAdapter fontAdapter;
	/**
	 * Preference key read in onCreate and written in onItemSelected; the intent can replace it
	 * before either happens.
	 */
	private String fontKey = "key_clock_font";
	/**
	 * Row position whose marker is shown, as loaded from the preference in onCreate.
	 */
	private int selectedIndex;
	/**
	 * Position from the latest onItemClick, read later by onItemSelected.
	 */
	private int clickedIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The same string is what onItemSelected compares against to recognise the back action.
		setBackLabel(getString(R.string.text_font));
		super.onCreate(savedInstanceState);
		setScreenTitle(getString(R.string.text_font));
		ListView listView = (ListView) findViewById(R.id.list);
        String text = "12:00";
        Intent intent = this.getIntent();
        // A missing extra means 1; any other value, such as 2, selects the second row order below.
        int requestCode = -1;
        if (intent.hasExtra("requestCode")) {
        	requestCode = getIntent().getIntExtra("requestCode", 1);
        }else {
			requestCode = 1;
		}
        if (intent.hasExtra("extra_string")) {
        	text = getIntent().getStringExtra("extra_string");
        }
        if (intent.hasExtra("extra_key")) {
        	fontKey = getIntent().getStringExtra("extra_key");
        }
		// The default handed to getIntPref comes from Typefaces.fontIndexForKey, so it can differ
		// per key.
		selectedIndex = LockScreenUtils.getIntPref(this, fontKey, Typefaces.fontIndexForKey(fontKey));
        List<ListItem> items = new ArrayList<SettingsItemAdapter.ListItem>();
        // The first order has 14 rows: positions 0 to 5 load Typefaces.fontFiles entries, 6 to 12
        // are built-in families with a style, and 13 is Typeface.DEFAULT. Each literal compared
        // with selectedIndex must equal its row's position, because the clicked position is what
        // gets saved.
        if (requestCode == 1) {
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typefaces.loadTypeface(this, Typefaces.fontFiles[0]),
					  0 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typefaces.loadTypeface(this, Typefaces.fontFiles[1]),
					  1 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typefaces.loadTypeface(this, Typefaces.fontFiles[2]),
					  2 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typefaces.loadTypeface(this, Typefaces.fontFiles[3]),
					  3 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typefaces.loadTypeface(this, Typefaces.fontFiles[4]),
					  4 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typefaces.loadTypeface(this, Typefaces.fontFiles[5]),
					  5 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typeface.SERIF, Typeface.ITALIC, 6 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typeface.SERIF, Typeface.BOLD_ITALIC, 7 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typeface.SERIF, Typeface.BOLD, 8 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typeface.SANS_SERIF, Typeface.ITALIC, 9 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typeface.SANS_SERIF, Typeface.BOLD, 10 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typeface.MONOSPACE, Typeface.BOLD, 11 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typeface.MONOSPACE, Typeface.ITALIC, 12 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typeface.DEFAULT, 13 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
		}else {
			// The second order has 12 rows: styled built-in families at 0 to 6, four asset fonts
			// at 7 to 10 and Typeface.DEFAULT at 11. The same saved number names a different font
			// than in the first order, e.g. 7 is serif bold italic there but an asset font here.
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typeface.SERIF, Typeface.ITALIC, 0 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typeface.SERIF, Typeface.BOLD_ITALIC, 1 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typeface.SERIF, Typeface.BOLD, 2 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typeface.SANS_SERIF, Typeface.ITALIC, 3 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typeface.SANS_SERIF, Typeface.BOLD, 4 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typeface.MONOSPACE, Typeface.BOLD, 5 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typeface.MONOSPACE, Typeface.ITALIC, 6 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typefaces.loadTypeface(this, "clock.ttf"),
					7 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typefaces.loadTypeface(this, "slide.ttf"),
					8 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typefaces.loadTypeface(this, "clock6.ttf"),
					  9 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typefaces.loadTypeface(this, "clock7.ttf"),
					  10 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			items.add(new ListItem(null, ItemStyle.ROUND_CORNER_BOTTOM, text, -1, Typeface.DEFAULT, 11 == selectedIndex ? View.VISIBLE : View.INVISIBLE));
			
		}
		fontAdapter = new SettingsItemAdapter(items, this);
		listView.setAdapter(fontAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		clickedIndex = position; 
		// The row's textValue view supplies the text handed to chooseItem.
		TextView titleView = (TextView) view.findViewById(R.id.textValue);
		chooseItem(titleView.getText().toString());
	}

	@Override
	public final void onItemSelected(String text) {
		// Text equal to the back label opens TextFontSelect without touching the preference.
		if (getString(R.string.text_font).equals(text)) {
			openScreen(TextFontSelect.class);
		}else {
			// Only a different row changes anything: e.g. with 2 saved, tapping row 5 shows row
			// 5's marker, hides row 2's and stores 5; tapping row 2 writes nothing.
			if (selectedIndex != clickedIndex) {
				((ListItem) fontAdapter.getItem(clickedIndex)).visibility = View.VISIBLE;
				((ListItem) fontAdapter.getItem(selectedIndex)).visibility = View.INVISIBLE;
				fontAdapter.notifyDataSetChanged();
				LockScreenUtils.putIntPref(this, fontKey, clickedIndex);
			}
			// Whether or not the choice changed, the screen moves on to TextFontSelect.
			LockScreenUtils.startActivityWithTransition(this, TextFontSelect.class, true);
		}
	}
}
