/*
 * Fills the settings list with rows from ListItem records, inflating settings_item once per row
 * and reusing it through a ViewHolder kept in the view's tag. Each ListItem sets the row's
 * corner-style background, its title and value text, and an optional icon, color swatch or check
 * mark. An optional ItemSwitch shows a toggle bound to a boolean preference. The list is kept by
 * reference, not copied.
 */
package com.app.free.studio.customer;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.free.studio.firefly.locker.R;
import com.app.free.studio.lockscreen.LockScreenUtils;
import com.app.free.studio.view.CustomerView;
import com.app.free.studio.view.IosSwitch;

import java.util.List;

public final class SettingsItemAdapter extends BaseAdapter {
	private List<ListItem> items;
	private Context context;

	public SettingsItemAdapter(List<ListItem> items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView and isEnabled are never reached for it.
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when items are reordered.
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because isEnabled rejects switch rows.
		return false;
	}

	// Switch rows are toggled by their switch and are not list clicks.
	@Override
	public boolean isEnabled(int position) {
		return items.get(position).itemSwitch == null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only new rows are inflated and looked up. A recycled row brings its holder, and every
		// field below is set again because the row still shows its previous item.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.settings_item, parent, false);
			holder.background = convertView.findViewById(R.id.item_bg);
			holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.title = (TextView) convertView.findViewById(R.id.textValue);
			holder.value = (TextView) convertView.findViewById(R.id.item_value);
			holder.color = (CustomerView) convertView.findViewById(R.id.item_color);
			holder.check = (ImageView) convertView.findViewById(R.id.item_check);
			holder.toggle = (IosSwitch) convertView.findViewById(R.id.ios_switch);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ListItem item = items.get(position);
		// style must not be null, since switching on a null enum throws NullPointerException. RECT
		// falls to the default, the plain rectangle.
		switch (item.style) {
		case ROUND_CORNER_TOP:
			holder.background.setBackgroundResource(R.drawable.setting_item_top);
			break;
		case ROUND_CORNER_BOTTOM:
			holder.background.setBackgroundResource(R.drawable.setting_item_bottom);
			break;
		case ROUND_CORNER_FULL:
			holder.background.setBackgroundResource(R.drawable.setting_item_full);
			break;
		default:
			holder.background.setBackgroundResource(R.drawable.setting_item_rect);
			break;
		}
		// A title string wins over titleRes, so at least one must be set; getString(-1) would fail
		// on a resource lookup.
		holder.title.setText(item.title != null ? item.title : context.getString(item.titleRes));
		// Constructors without a typeface leave it null with typefaceStyle 0, which gives the
		// default font.
		holder.title.setTypeface(item.typeface, item.typefaceStyle);
		// valueText wins over valueRes. The empty string clears a value left on a recycled row.
		if (item.valueText != null) {
			holder.value.setText(item.valueText);
		} else if (item.valueRes != -1) {
			holder.value.setText(item.valueRes);
		} else {
			holder.value.setText("");
		}
		// GONE rather than INVISIBLE removes the icon's space for rows without one.
		if (item.icon != null) {
			holder.icon.setImageDrawable(item.icon);
			holder.icon.setVisibility(View.VISIBLE);
		} else {
			holder.icon.setImageDrawable(null);
			holder.icon.setVisibility(View.GONE);
		}
		// The swatch and the check mark exclude each other. item.visibility drives whichever
		// applies, and switch rows never show a check mark.
		if (item.hasColor) {
			holder.color.setFillColor(item.color);
			holder.color.setVisibility(item.visibility);
			holder.check.setVisibility(View.GONE);
		} else {
			holder.color.setVisibility(View.GONE);
			holder.check.setVisibility(item.itemSwitch != null ? View.GONE : item.visibility);
		}
		if (item.itemSwitch != null) {
			holder.toggle.setVisibility(View.VISIBLE);
			// The key first: setChecked stores into the key already set.
			holder.toggle.setStorageKey(item.itemSwitch.prefKey);
			holder.toggle.setChecked(LockScreenUtils.getBooleanPref(context,
					item.itemSwitch.prefKey, item.itemSwitch.defaultValue));
		} else {
			holder.toggle.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Child views found once per inflated row and stored in its tag.
	 */
	static final class ViewHolder {
		View background;
		ImageView icon;
		TextView title;
		TextView value;
		CustomerView color;
		ImageView check;
		IosSwitch toggle;
	}

	public static enum ItemStyle {
		ROUND_CORNER_TOP, ROUND_CORNER_BOTTOM, ROUND_CORNER_FULL, RECT
	}

	/**
	 * Preference key the row's toggle reads and stores into, and the value shown when the key has
	 * never been stored.
	 */
	public static final class ItemSwitch {
		public String prefKey;
		public boolean defaultValue;

		public ItemSwitch(String prefKey, boolean defaultValue) {
			this.prefKey = prefKey;
			this.defaultValue = defaultValue;
		}
	}

	/**
	 * Mutable row description. -1 in titleRes or valueRes means no resource. visibility starts
	 * INVISIBLE, so swatch or check mark keep their space but stay hidden unless a constructor
	 * passes another value.
	 */
	public static final class ListItem {
		public ItemSwitch itemSwitch;
		public ItemStyle style;
		public int titleRes = -1;
		public String title;
		public int valueRes = -1;
		public String valueText;
		public int visibility = View.INVISIBLE;
		public boolean hasColor;
		public int color;
		public Drawable icon;
		public String packageName;
		public Typeface typeface;
		public int typefaceStyle;

		public ListItem(ItemSwitch itemSwitch, ItemStyle style, int titleRes, int valueRes) {
			this.itemSwitch = itemSwitch;
			this.style = style;
			this.titleRes = titleRes;
			this.valueRes = valueRes;
		}

		public ListItem(ItemSwitch itemSwitch, ItemStyle style, int titleRes, String valueText) {
			// valueRes -1 means valueText alone supplies the value.
			this(itemSwitch, style, titleRes, -1);
			this.valueText = valueText;
		}

		public ListItem(ItemSwitch itemSwitch, ItemStyle style, String title, int valueRes, int visibility) {
			this.itemSwitch = itemSwitch;
			this.style = style;
			this.title = title;
			this.valueRes = valueRes;
			this.visibility = visibility;
		}

		public ListItem(ItemSwitch itemSwitch, ItemStyle style, String title, String valueText, int visibility) {
			this(itemSwitch, style, title, -1, visibility);
			this.valueText = valueText;
		}

		/**
		 * The only constructor that sets hasColor, so it alone produces swatch rows.
		 */
		public ListItem(ItemSwitch itemSwitch, ItemStyle style, int titleRes, int valueRes, int visibility, int color) {
			this(itemSwitch, style, titleRes, valueRes);
			this.visibility = visibility;
			this.hasColor = true;
			this.color = color;
		}

		public ListItem(ItemSwitch itemSwitch, ItemStyle style, String title, int valueRes, Drawable icon, String packageName) {
			// Icon rows keep the check mark INVISIBLE.
			this(itemSwitch, style, title, valueRes, View.INVISIBLE);
			this.icon = icon;
			this.packageName = packageName;
		}

		public ListItem(ItemSwitch itemSwitch, ItemStyle style, String title, int valueRes, Typeface typeface, int visibility) {
			this(itemSwitch, style, title, valueRes, visibility);
			this.typeface = typeface;
		}

		/**
		 * Chains through the typeface constructor, then adds the style, for example Typeface.BOLD.
		 */
		public ListItem(ItemSwitch itemSwitch, ItemStyle style, String title, int valueRes, Typeface typeface, int typefaceStyle, int visibility) {
			this(itemSwitch, style, title, valueRes, typeface, visibility);
			this.typefaceStyle = typefaceStyle;
		}
	}
}
