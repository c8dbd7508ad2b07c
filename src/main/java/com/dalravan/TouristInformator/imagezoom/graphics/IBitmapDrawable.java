/*
 * Contract for objects that hand out a Bitmap through getBitmap.
 */
package com.dalravan.TouristInformator.imagezoom.graphics;

import android.graphics.Bitmap;

public interface IBitmapDrawable
{
       Bitmap getBitmap();
} // IBitmapDrawable
