/*
 * A zoomable ImageViewTouch that can be inflated from layout XML and keeps the context it was
 * created with.
 */
package com.dalravan.TouristInformator;

import android.content.Context;
import android.util.AttributeSet;

import com.dalravan.TouristInformator.imagezoom.ImageViewTouch;

public class mapImageView extends ImageViewTouch{
	Context _context;
	
	public mapImageView(Context context, AttributeSet attr) {
		super(context, attr);
		_context = context;
	}


}
