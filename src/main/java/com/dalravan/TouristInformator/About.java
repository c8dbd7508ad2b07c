package com.dalravan.TouristInformator;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the about page (layout about).
 */
public class About extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
