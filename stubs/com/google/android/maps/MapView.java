// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// Only the members the app uses. It draws no tiles: a plain background with the overlays on it.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

/**
 * A map view that keeps a centre, a zoom level, the satellite flag and a list of overlays. Points
 * are placed by a Web Mercator projection: at zoom 1 the whole world is 256 pixels wide and each
 * level doubles that. onDraw paints a plain background and then the overlays; a tap (a touch that
 * does not move) goes to the overlays' onTap, topmost first. Children with MapView.LayoutParams
 * are placed at their point; the zoom buttons sit at the bottom centre.
 */
public class MapView extends ViewGroup {

	static final int MAX_ZOOM = 21;

	private static final int MAP_BACKGROUND = 0xFFEDE9E0;
	private static final int SATELLITE_BACKGROUND = 0xFF3E4B3C;

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Projection projection = new MercatorProjection();
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 1;
	private boolean satellite;
	private boolean builtInZoomControls;
	private ZoomButtons zoomButtons;
	private ZoomControls zoomControls;
	private final int touchSlop;
	private float downX, downY;
	private boolean tapping;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapController getController() {
		return controller;
	}

	/** The overlays, drawn in list order (the last one on top). */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	/** The latitude shown between the top and the bottom edge, in microdegrees. */
	public int getLatitudeSpan() {
		return latitudeSpanAt(zoom);
	}

	/** The longitude shown between the left and the right edge, in microdegrees. */
	public int getLongitudeSpan() {
		return longitudeSpanAt(zoom);
	}

	/** When on, a touch shows the zoom buttons (getZoomButtonsController). */
	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	/** Satellite mode; here it only changes the background colour. */
	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	/**
	 * The zoom buttons of this map (see ZoomButtons): the real MapView hands out an
	 * android.widget.ZoomButtonsController, which shows its buttons in a window of its own.
	 */
	public ZoomButtons getZoomButtonsController() {
		if (zoomButtons == null) zoomButtons = new ZoomButtons();
		return zoomButtons;
	}

	GeoPoint mapCenter() {
		return center;
	}

	int zoomLevel() {
		return zoom;
	}

	/** Sets centre and zoom (kept within 1 .. MAX_ZOOM) and redraws. */
	void moveTo(GeoPoint newCenter, int newZoom) {
		center = newCenter;
		zoom = Math.max(1, Math.min(MAX_ZOOM, newZoom));
		requestLayout();
		invalidate();
	}

	int latitudeSpanAt(int zoomLevel) {
		double world = worldSize(zoomLevel);
		double cy = worldY(center.getLatitudeE6(), zoomLevel);
		double top = Math.max(0, cy - getHeight() / 2.0);
		double bottom = Math.min(world, cy + getHeight() / 2.0);
		return latitudeE6(top, zoomLevel) - latitudeE6(bottom, zoomLevel);
	}

	int longitudeSpanAt(int zoomLevel) {
		return (int) Math.round(Math.min(1.0, getWidth() / worldSize(zoomLevel)) * 360E6);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point pt = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = 0, y = 0;
			if (child == zoomControls) {
				x = (getWidth() - w) / 2;
				y = getHeight() - h;
			} else if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				projection.toPixels(lp.point, pt);
				x = pt.x + lp.x;
				y = pt.y + lp.y;
				if (lp.alignment == LayoutParams.BOTTOM_CENTER) {
					x -= w / 2;
					y -= h;
				}
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? SATELLITE_BACKGROUND : MAP_BACKGROUND);
		List<Overlay> snapshot = new ArrayList<Overlay>(overlays);
		for (Overlay overlay : snapshot) {
			overlay.draw(canvas, this, true);
		}
		for (Overlay overlay : snapshot) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			tapping = true;
			if (builtInZoomControls) getZoomButtonsController().setVisible(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) tapping = false;
			return true;
		case MotionEvent.ACTION_UP:
			if (tapping) {
				tapping = false;
				GeoPoint p = projection.fromPixels(Math.round(event.getX()), Math.round(event.getY()));
				// A copy, since an overlay's onTap may change the list.
				List<Overlay> snapshot = new ArrayList<Overlay>(overlays);
				for (int i = snapshot.size() - 1; i >= 0; i--) {
					if (snapshot.get(i).onTap(p, this)) break;
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			tapping = false;
			return true;
		}
		return super.onTouchEvent(event);
	}

	private static double worldSize(int zoomLevel) {
		return 256.0 * Math.pow(2, zoomLevel - 1);
	}

	private static double worldX(int longitudeE6, int zoomLevel) {
		return (longitudeE6 / 360E6 + 0.5) * worldSize(zoomLevel);
	}

	private static double worldY(int latitudeE6, int zoomLevel) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitudeE6 / 1E6))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoomLevel);
	}

	private static int longitudeE6(double x, int zoomLevel) {
		return (int) Math.round((x / worldSize(zoomLevel) - 0.5) * 360E6);
	}

	private static int latitudeE6(double y, int zoomLevel) {
		double n = Math.PI * (1 - 2 * y / worldSize(zoomLevel));
		return (int) Math.round(Math.toDegrees(Math.atan(Math.sinh(n))) * 1E6);
	}

	/** The projection for the current centre, zoom and size of the view. */
	private class MercatorProjection implements Projection {

		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) out = new Point();
			out.x = (int) Math.round(worldX(in.getLongitudeE6(), zoom) - worldX(center.getLongitudeE6(), zoom) + getWidth() / 2.0);
			out.y = (int) Math.round(worldY(in.getLatitudeE6(), zoom) - worldY(center.getLatitudeE6(), zoom) + getHeight() / 2.0);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			double wx = worldX(center.getLongitudeE6(), zoom) + x - getWidth() / 2.0;
			double wy = worldY(center.getLatitudeE6(), zoom) + y - getHeight() / 2.0;
			return new GeoPoint(latitudeE6(wy, zoom), longitudeE6(wx, zoom));
		}
	}

	/**
	 * Stands in for the android.widget.ZoomButtonsController of the real MapView, with the
	 * members the app calls: shows or hides zoom-in/zoom-out buttons (a ZoomControls) at the
	 * bottom centre of the map. When auto-dismissed (the default) they hide again after
	 * ViewConfiguration.getZoomControlsTimeout().
	 */
	public class ZoomButtons {

		private boolean autoDismissed = true;
		private final Runnable dismiss = new Runnable() {
			public void run() {
				setVisible(false);
			}
		};

		public void setAutoDismissed(boolean autoDismiss) {
			autoDismissed = autoDismiss;
		}

		@SuppressWarnings("deprecation")
		public void setVisible(boolean visible) {
			if (zoomControls == null) {
				zoomControls = new ZoomControls(getContext());
				zoomControls.setOnZoomInClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						moveTo(center, zoom + 1);
					}
				});
				zoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						moveTo(center, zoom - 1);
					}
				});
				addView(zoomControls, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			removeCallbacks(dismiss);
			zoomControls.setVisibility(visible ? VISIBLE : GONE);
			if (visible && autoDismissed) postDelayed(dismiss, ViewConfiguration.getZoomControlsTimeout());
		}
	}

	/**
	 * Places a child view at a point of the map, moved by (x, y) pixels and aligned by alignment.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		/** The child's bottom centre sits on the point. */
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
