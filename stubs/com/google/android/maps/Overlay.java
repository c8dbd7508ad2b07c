// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// Only the members the app uses.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn on top of a MapView. The MapView draws every overlay twice, first with
 * shadow = true, then with shadow = false, and hands a tap to the overlays, topmost first.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * A tap on the map at point p. Returns true when the overlay handled it, so that the overlays
	 * below do not see it.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
