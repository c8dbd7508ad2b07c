package com.dalravan.TouristInformator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.dalravan.TouristInformator.add.add_step_3;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Marker overlay of MapUnitate and add_step_3. Every item is drawn with the given marker, its
 * bottom centre on the item's point, and an item with a title gets a label above the marker (the
 * same label MapUnitate draws on its offline map).
 *
 * With placing on (add_step_3), a tap anywhere on the map places the new unit there: the point
 * goes to add_step_3.ShowMarker, which stores it and replaces the marker, keeping the zoom.
 */
public class TIItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private static final int FONT_SIZE = 16;
	private static final int TITLE_MARGIN = 6;

	private final ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private final boolean placing;
	private final int markerHeight;
	private final TextPaint textPaint = new TextPaint();
	private final Paint rectPaint = new Paint();

	public TIItemizedOverlay(Drawable defaultMarker) {
		this(defaultMarker, false);
	}

	/**
	 * @param placing true when a tap on the map moves the unit being added (add_step_3)
	 */
	public TIItemizedOverlay(Drawable defaultMarker, boolean placing) {
		super(boundCenterBottom(defaultMarker));
		this.placing = placing;
		markerHeight = defaultMarker.getIntrinsicHeight();

		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(FONT_SIZE);
		textPaint.setARGB(255, 255, 255, 255);
		rectPaint.setAntiAlias(true);
		rectPaint.setARGB(100, 0, 0, 0);
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		setLastFocusedIndex(-1);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (placing) {
			add_step_3.getInstance().ShowMarker(p.getLatitudeE6() / 1E6, p.getLongitudeE6() / 1E6, false);
			return true;
		}
		return super.onTap(p, mapView);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		if (shadow) return;

		Point pt = new Point();
		Rect textBounds = new Rect();
		for (OverlayItem item : mOverlays) {
			String title = item.getTitle();
			if (title == null || title.length() == 0) continue;
			mapView.getProjection().toPixels(item.getPoint(), pt);

			// Padded text box whose bottom touches the top of the marker.
			textPaint.getTextBounds(title, 0, title.length(), textBounds);
			textBounds.inset(-TITLE_MARGIN, -TITLE_MARGIN);
			textBounds.offsetTo(pt.x - textBounds.width() / 2, pt.y - markerHeight - textBounds.height());

			canvas.drawRoundRect(new RectF(textBounds.left - 5, textBounds.bottom - 24, textBounds.right + 5, textBounds.bottom),
					textBounds.height() / 2, textBounds.height() / 2, rectPaint);
			canvas.drawText(title, textBounds.left + textBounds.width() / 2, textBounds.bottom - TITLE_MARGIN, textPaint);
		}
	}
}
