package com.dalravan.TouristInformator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.dalravan.TouristInformator.mapviewballoons.BalloonItemizedOverlay;
import com.google.android.maps.MapView;

/**
 * The units' markers on MapGlobal. Each item's snippet is "id|subsubcategory, city|category|(distance)";
 * the balloon shows "subsubcategory, city (distance)" and a tap on it opens ShowUnitate for the unit.
 */
public class RecommendedCitiesItemizedOverlay extends BalloonItemizedOverlay {

	private final Activity activity;

	/**
	 * The map's activity is the one of mapGlobal and mapInfoLive that is not null.
	 */
	public RecommendedCitiesItemizedOverlay(Drawable defaultMarker, MapView mapView, MapGlobal mapGlobal,
			MapInfoLive mapInfoLive) {
		super(defaultMarker, mapView);
		activity = (mapGlobal != null) ? mapGlobal : mapInfoLive;
	}

	@Override
	protected boolean onBalloonTap(int index) {
		String[] parts = createItem(index).getSnippet().split("\\|");
		Intent intent = new Intent(activity, ShowUnitate.class);
		intent.putExtra("UNITATE_ID", Integer.parseInt(parts[0]));
		intent.putExtra("CATEGORY_ID", Integer.parseInt(parts[2]));
		activity.startActivity(intent);
		return true;
	}
}
