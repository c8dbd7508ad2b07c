// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// Only the members the app uses.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * One item of an ItemizedOverlay: a point with a title, a snippet and optionally its own marker.
 */
public class OverlayItem {

	private final GeoPoint point;
	private final String title;
	private final String snippet;
	private Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	/**
	 * The item's own marker, drawn instead of the overlay's default one. Its bounds place it
	 * relative to the item's pixel, as for the default marker.
	 */
	public void setMarker(Drawable marker) {
		this.marker = marker;
	}

	/** The item's own marker, or null when it uses the overlay's default. */
	Drawable marker() {
		return marker;
	}
}
