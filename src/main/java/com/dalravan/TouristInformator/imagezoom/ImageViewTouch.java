package com.dalravan.TouristInformator.imagezoom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoomable, pannable image view: the image-zoom library's view under the project's name
 * (mapImageView extends it).
 */
public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
