// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// Only the members the app uses.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * An overlay of markers. A subclass hands its items through createItem/size and calls populate()
 * whenever they change. Each item is drawn with its own marker, or the default one, whose bounds
 * are relative to the item's pixel (see boundCenterBottom). A tap inside a marker's bounds calls
 * onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();
	private int lastFocusedIndex = -1;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items again from createItem(0 .. size()-1).
	 */
	protected final void populate() {
		items.clear();
		int n = size();
		for (int i = 0; i < n; i++) {
			items.add(createItem(i));
		}
	}

	/**
	 * Sets the bounds of the drawable so that its bottom centre sits on the item's point, and
	 * returns it.
	 */
	protected static Drawable boundCenterBottom(Drawable balloon) {
		int w = balloon.getIntrinsicWidth();
		int h = balloon.getIntrinsicHeight();
		balloon.setBounds(-w / 2, -h, w - w / 2, 0);
		return balloon;
	}

	/**
	 * The focused item is drawn above the others and tried first on a tap; -1 clears the focus
	 * (set it before populate() when the items change).
	 */
	protected void setLastFocusedIndex(int i) {
		lastFocusedIndex = i;
	}

	/**
	 * The item at index was tapped. Returns true when handled.
	 */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point pt = new Point();
		// The focused item first, then the others from the top of the drawing order down.
		for (int k = items.size(); k >= 0; k--) {
			int i = (k == items.size()) ? lastFocusedIndex : k;
			if (i < 0 || i >= items.size() || (k != items.size() && i == lastFocusedIndex)) continue;
			Drawable marker = markerOf(items.get(i));
			if (marker == null) continue;
			projection.toPixels(items.get(i).getPoint(), pt);
			if (marker.getBounds().contains(tap.x - pt.x, tap.y - pt.y)) {
				setLastFocusedIndex(i);
				return onTap(i);
			}
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) return;
		Projection projection = mapView.getProjection();
		Point pt = new Point();
		for (int i = 0; i < items.size(); i++) {
			if (i != lastFocusedIndex) drawItem(canvas, projection, items.get(i), pt);
		}
		if (lastFocusedIndex >= 0 && lastFocusedIndex < items.size()) {
			drawItem(canvas, projection, items.get(lastFocusedIndex), pt);
		}
	}

	private void drawItem(Canvas canvas, Projection projection, Item item, Point pt) {
		Drawable marker = markerOf(item);
		if (marker == null) return;
		projection.toPixels(item.getPoint(), pt);
		canvas.save();
		canvas.translate(pt.x, pt.y);
		marker.draw(canvas);
		canvas.restore();
	}

	private Drawable markerOf(Item item) {
		return item.marker() != null ? item.marker() : defaultMarker;
	}
}
