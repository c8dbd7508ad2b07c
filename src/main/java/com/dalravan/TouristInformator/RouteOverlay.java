/*
 * Draws a route as one stroked path, 5 px wide with round joins and caps, through the route's
 * points in order. The points are projected to screen pixels again on each draw, so the line
 * follows panning and zooming. The list is kept as given, so later changes to it appear on the
 * next draw.
 */
package com.dalravan.TouristInformator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;

/**
 * Draws a route on the map as one line through its points, in the given colour.
 */
public class RouteOverlay extends Overlay {

	private final ArrayList<GpsCoord> points;
	private final Paint paint = new Paint();

	public RouteOverlay(ArrayList<GpsCoord> points, int color) {
		this.points = points;
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(5);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// There is nothing to draw in the shadow pass or with fewer than two points.
		if (shadow || points.size() < 2) return;

		Projection projection = mapView.getProjection();
		Path path = new Path();
		Point pt = new Point();
		for (int i = 0; i < points.size(); i++) {
			GpsCoord c = points.get(i);
			// Degrees become GeoPoint's whole microdegrees, e.g. 45.6427 becomes 45642700,
			// truncated by the cast.
			projection.toPixels(new GeoPoint((int) (c.GetLatitude() * 1E6), (int) (c.GetLongitude() * 1E6)), pt);
			if (i == 0)
				path.moveTo(pt.x, pt.y);
			else
				path.lineTo(pt.x, pt.y);
		}
		canvas.drawPath(path, paint);
	}
}
