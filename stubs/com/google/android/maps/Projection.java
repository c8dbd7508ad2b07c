// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// Only the members the app uses.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between points on the earth and pixels of a MapView, for the map's current centre and
 * zoom.
 */
public interface Projection {

	/**
	 * The pixel of the MapView where the point lies, written into out (a new Point when out is
	 * null) and returned.
	 */
	Point toPixels(GeoPoint in, Point out);

	/**
	 * The point on the earth under the given pixel of the MapView.
	 */
	GeoPoint fromPixels(int x, int y);
}
