// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// Only the members the app uses.
package com.google.android.maps;

import android.app.Activity;

/**
 * Base activity of a screen that shows a MapView.
 */
public abstract class MapActivity extends Activity {

	/**
	 * Whether the screen currently shows route information.
	 */
	protected abstract boolean isRouteDisplayed();
}
