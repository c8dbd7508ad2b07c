/*
 * Shows a full-screen gallery of images whose locations arrive as one pipe-separated string in the
 * images extra; the string is split here and handed to a GalleryImageAdapter.
 */
package com.dalravan.TouristInformator;

import android.app.Activity;
import android.os.Bundle;

public class fullscreenGallery extends Activity {
	
	String images_url;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_gallery);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			images_url = extras.getString("images");
			// The pipe is escaped because split takes a regular expression; for example 'a|b'
			// yields two entries.
			String[] images = images_url.split("\\|");
			MyGallery gallery = (MyGallery) findViewById(R.id.picture_gallery);
			gallery.setAdapter(new GalleryImageAdapter(getApplicationContext(), images));
		
		}
	}
}
