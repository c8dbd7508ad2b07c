package com.dalravan.TouristInformator;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Arrow that points from the phone to the Location kept in its tag. The phone's position and
 * direction come from Globals; the direction there is the negated compass azimuth, so the turn
 * (bearing minus azimuth) is bearing + direction. Without a Location tag the image is drawn as is.
 */
public class RotatingImageView extends ImageView {

	public RotatingImageView(Context context) {
		super(context);
	}

	public RotatingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Object target = getTag();
		if (!(target instanceof Location)) {
			super.onDraw(canvas);
			return;
		}
		Globals globals = (Globals) getContext().getApplicationContext();
		Location phone = new Location("");
		phone.setLatitude(globals.GetLocLatitude());
		phone.setLongitude(globals.GetLocLongitude());
		float angle = phone.bearingTo((Location) target) + globals.getDirection();

		canvas.save();
		canvas.rotate(angle, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
		// The compass only stores its direction in Globals: draw again soon to follow it.
		postInvalidateDelayed(100);
	}
}
