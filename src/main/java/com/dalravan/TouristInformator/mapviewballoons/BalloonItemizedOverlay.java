package com.dalravan.TouristInformator.mapviewballoons;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalravan.TouristInformator.R;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Marker overlay that shows a balloon (layout balloon_overlay) with the title and snippet of a
 * tapped marker, just above it on the MapView. A tap on the balloon goes to onBalloonTap; its
 * close button hides it.
 */
public abstract class BalloonItemizedOverlay extends ItemizedOverlay<OverlayItem> {

	private final ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private final MapView mapView;
	private View balloonView;
	private TextView title;
	private TextView snippet;
	private int balloonBottomOffset = 0;
	private int currentIndex = -1;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(boundCenterBottom(defaultMarker));
		this.mapView = mapView;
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

	/**
	 * How far (pixels) above the item's point the balloon's bottom sits; usually the marker height.
	 */
	public void setBalloonBottomOffset(int pixels) {
		balloonBottomOffset = pixels;
	}

	/**
	 * The balloon of the item at index was tapped. Returns true when handled.
	 */
	protected abstract boolean onBalloonTap(int index);

	/**
	 * The text shown under the title in the balloon: from the maps' snippet
	 * "id|subsubcategory, city|category|(distance)", "subsubcategory, city (distance)".
	 */
	protected String getBalloonSnippet(OverlayItem item) {
		String[] parts = item.getSnippet().split("\\|");
		return parts[1] + " " + parts[3];
	}

	@Override
	protected boolean onTap(int index) {
		showBalloon(index);
		return true;
	}

	/**
	 * Takes the balloon off the map, if it is shown.
	 */
	public void hideBalloon() {
		if (balloonView != null && balloonView.getParent() != null) {
			mapView.removeView(balloonView);
		}
		currentIndex = -1;
	}

	private void showBalloon(int index) {
		if (balloonView == null) {
			balloonView = LayoutInflater.from(mapView.getContext()).inflate(R.layout.balloon_overlay, null);
			title = (TextView) balloonView.findViewById(R.id.balloon_item_title);
			snippet = (TextView) balloonView.findViewById(R.id.balloon_item_snippet);
			balloonView.findViewById(R.id.balloon_inner_layout).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBalloonTap(currentIndex);
				}
			});
			balloonView.findViewById(R.id.close_img_button).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideBalloon();
				}
			});
		}

		currentIndex = index;
		OverlayItem item = mOverlays.get(index);
		setText(title, item.getTitle());
		setText(snippet, getBalloonSnippet(item));

		MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), 0, -balloonBottomOffset,
				MapView.LayoutParams.BOTTOM_CENTER);
		if (balloonView.getParent() == null) {
			mapView.addView(balloonView, params);
		} else {
			balloonView.setLayoutParams(params);
		}
		mapView.getController().animateTo(item.getPoint());
	}

	private static void setText(TextView view, String text) {
		if (text == null || text.length() == 0) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}
	}
}
