// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// Only the members the app uses.
package com.google.android.maps;

/**
 * Moves and zooms its MapView. Moves are immediate (no animation).
 */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Centres the map on the point. */
	public void animateTo(GeoPoint point) {
		mapView.moveTo(point, mapView.zoomLevel());
	}

	/**
	 * Sets the zoom level (1 = the whole world in 256 pixels, each level doubles it), kept within
	 * 1 .. MapView.MAX_ZOOM. Returns the new level.
	 */
	public int setZoom(int zoomLevel) {
		mapView.moveTo(mapView.mapCenter(), zoomLevel);
		return mapView.zoomLevel();
	}

	/** One level closer. Returns false when already at the closest level. */
	public boolean zoomIn() {
		int before = mapView.zoomLevel();
		return setZoom(before + 1) != before;
	}

	/**
	 * Picks the closest zoom level at which the map shows at least the given spans (microdegrees),
	 * around the current centre.
	 */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		GeoPoint center = mapView.mapCenter();
		int zoom = MapView.MAX_ZOOM;
		while (zoom > 1 && (mapView.latitudeSpanAt(zoom) < latSpanE6 || mapView.longitudeSpanAt(zoom) < lonSpanE6)) {
			zoom--;
		}
		mapView.moveTo(center, zoom);
	}
}
