package com.dalravan.TouristInformator;

import android.app.Activity;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the quick search results, on the unit list's row layout: name, subcategory and city,
 * and the distance from the current position. The other parts of that row (image, arrow, room
 * state, stars, opening hours, recommended label) are hidden. The tag of each row is its
 * UnitateView, which QuickSearch reads on a click.
 */
public class SearchAdapter extends ArrayAdapter<Unitate> {
	private final Activity activity;
	private final List<Unitate> unitati;

	public SearchAdapter(Activity activity, List<Unitate> objects) {
		super(activity, R.layout.unitate_list_item, objects);
		this.activity = activity;
		// Kept as given, so refill changes the caller's list too.
		this.unitati = objects;
	}

	/**
	 * Replaces the rows with lista.
	 */
	public void refill(List<Unitate> lista) {
		unitati.clear();
		unitati.addAll(lista);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		UnitateView sqView;

		if (rowView == null) {
			LayoutInflater layout_inflater = activity.getLayoutInflater();
			rowView = layout_inflater.inflate(R.layout.unitate_list_item, null);

			sqView = new UnitateView();
			sqView.unitate_name = (TextView) rowView.findViewById(R.id.unitate_name);
			sqView.unitate_address = (TextView) rowView.findViewById(R.id.unitate_address);
			sqView.unitate_distance = (TextView) rowView.findViewById(R.id.distanta);

			rowView.findViewById(R.id.unitate_image).setVisibility(View.GONE);
			rowView.findViewById(R.id.imgArrow).setVisibility(View.GONE);
			rowView.findViewById(R.id.freeroom).setVisibility(View.GONE);
			rowView.findViewById(R.id.classification).setVisibility(View.GONE);
			rowView.findViewById(R.id.openToday).setVisibility(View.GONE);
			rowView.findViewById(R.id.recommended_label).setVisibility(View.GONE);

			rowView.setTag(sqView);
		} else
			sqView = (UnitateView) rowView.getTag();

		Unitate aktUnitate = unitati.get(position);
		sqView.u_id = aktUnitate.getUnitateID();
		sqView.u_katid = aktUnitate.getcategory();

		sqView.unitate_name.setText(UnitateAdapter.UppercaseFirstLetters(aktUnitate.getUnitateName().toLowerCase()));
		sqView.unitate_address.setText(aktUnitate.getUnitSubSubCat() + ", " + aktUnitate.getUnitCity());

		// A unit with a zero coordinate has no position, so no distance is shown.
		if (aktUnitate.getLatitude() != 0 && aktUnitate.getLongitude() != 0) {
			GpsCoord gps = new MyLocation(activity.getApplicationContext()).getGPS();
			Location here = new Location("");
			here.setLatitude(gps.GetLatitude());
			here.setLongitude(gps.GetLongitude());
			Location there = new Location("");
			there.setLatitude(aktUnitate.getLatitude());
			there.setLongitude(aktUnitate.getLongitude());
			sqView.unitate_distance.setText(GetDistance(here.distanceTo(there)));
			sqView.unitate_distance.setVisibility(View.VISIBLE);
		} else
			sqView.unitate_distance.setVisibility(View.GONE);

		return rowView;
	}

	/**
	 * Metres below 1000 m ("850 m"), else kilometres with two decimals ("1.23 km"), as the unit
	 * lists show it.
	 */
	private static String GetDistance(float dist) {
		if (dist >= 1000)
			return Math.round(dist / 10) / 100.0 + " km";
		else
			return Math.round(dist) + " m";
	}

	/**
	 * Row holder stored with setTag.
	 */
	protected static class UnitateView {
		protected Integer u_id;
		protected Integer u_katid;
		protected TextView unitate_name;
		protected TextView unitate_address;
		protected TextView unitate_distance;
	}
}
