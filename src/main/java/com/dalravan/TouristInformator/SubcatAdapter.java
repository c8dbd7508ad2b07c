/*
 * Shows a list of Subcategory items, each row holding a name and a checkbox. Rows are inflated
 * once from item_subcat, and their views are cached in a SubcatView holder in the row tag. On each
 * bind the checkbox state comes from the subcategory IDs stored in Globals, so the check marks
 * follow that shared list rather than any state kept in the adapter.
 */
package com.dalravan.TouristInformator;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubcatAdapter extends ArrayAdapter<Subcategory> {
	private final Activity activity;
	private final List<Subcategory> subcategories;
	Globals GlobalVariables;
	Subcategory aktSubcat;
	Boolean error = false;

	public SubcatAdapter(Activity activity, List<Subcategory> _subcategories) {
		super(activity, R.layout.unitate_list_item, _subcategories);
		this.activity = activity;
		this.subcategories = _subcategories;
		this.GlobalVariables = ((Globals) activity.getApplicationContext());
	}

	@Override
	public void clear() {
		// Clears the list shared with the base adapter and redraws.
		subcategories.clear();
		notifyDataSetChanged();
	}

	/**
	 * Uses the same capitalisation rule as in ShowReviewsAdapter: a letter is uppercased at the
	 * start of the string or after whitespace or a double quote, so "old town" becomes "Old Town".
	 */
	public static String UppercaseFirstLetters(String str) {
		boolean prevWasWhiteSp = true;
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (Character.isLetter(chars[i])) {
				if (prevWasWhiteSp) {
					chars[i] = Character.toUpperCase(chars[i]);
				}
				prevWasWhiteSp = false;
			} else {
				prevWasWhiteSp = Character.isWhitespace(chars[i]) || chars[i] == '"';
			}
		}
		return new String(chars);
	}

	/**
	 * Holder that caches a row's views together with the bound subcategory, its ID and its checked
	 * state, so code holding the row can tell which item it shows.
	 */
	protected static class SubcatView {
		protected TextView subcat_name;
		protected CheckBox check;
		protected Subcategory _subcat; // object pentru Subcategory
		protected Boolean checked = false;
		protected String subcat_id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SubcatView sqView;
		View rowView = convertView;

		if (rowView == null) {

			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.item_subcat, null);
			sqView = new SubcatView();
			sqView.subcat_name = (TextView) rowView
					.findViewById(R.id.subcat_name);
			sqView.check = (CheckBox) rowView.findViewById(R.id.checkShow);
			rowView.setTag(sqView);
		} else {
			sqView = (SubcatView) rowView.getTag();
		}

		aktSubcat = subcategories.get(position);

		// The stored IDs are read on every bind, so changes to them show on the next redraw.
		// Example: stored IDs "4" and "9" check the row whose ID is "9" and leave the row with ID
		// "5" unchecked.
		String[] checkedSubcats = this.GlobalVariables.getCheckedSubcats();
		ArrayList<String> arrayList = new ArrayList<String>(
				Arrays.asList(checkedSubcats));

		Integer idx = -1;
		// The ID is looked up only when an ID is stored. With no stored ID, every row is
		// unchecked.
		if (arrayList.size() > 0)
			idx = arrayList.indexOf(aktSubcat.getID());
		// Set on every bind because a recycled row may still show the check state of the item it
		// held before.
		sqView.check.setChecked(idx > -1);
		sqView.checked = idx > -1;

		sqView.subcat_id = aktSubcat.getID();
		sqView._subcat = aktSubcat;
		sqView.subcat_name.setText(aktSubcat.getName());
		return rowView;
	}
}
