package com.dalravan.TouristInformator;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's current position. getGPS asks the LocationManager for the last known fix of every
 * enabled provider and takes the newest; without any fix it falls back to the position the
 * location listeners stored in Globals (0,0 until one arrived).
 */
public class MyLocation {
	private Context _context;

	public MyLocation(Context context) {
		_context = context;
	}

	public GpsCoord getGPS() {
		LocationManager lm = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			Location loc = lm.getLastKnownLocation(provider);
			if (loc != null && (best == null || loc.getTime() > best.getTime()))
				best = loc;
		}
		if (best != null)
			return new GpsCoord(best.getLatitude(), best.getLongitude(), best.getAltitude());

		Globals GlobalVariables = (Globals) _context.getApplicationContext();
		return new GpsCoord(GlobalVariables.GetLocLatitude(), GlobalVariables.GetLocLongitude());
	}
}
