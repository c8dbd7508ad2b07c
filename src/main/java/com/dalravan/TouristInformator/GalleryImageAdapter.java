/*
 * Supplies the full-screen pages of an image gallery, one for each address in Resources. Each
 * getView builds a new ManagedImageView and loads its image from the FileCache copy when that file
 * exists, otherwise from the address. It then stacks the image in a RelativeLayout under a
 * page-number caption. The reuse view is ignored, so every call makes fresh views.
 */
package com.dalravan.TouristInformator;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalravan.TouristInformator.ImageManager.ManagedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GalleryImageAdapter extends BaseAdapter {
	String[] Resources;
	Context Con;
	List<ManagedImageView> views;

	public GalleryImageAdapter(Context c, String[] imgs) {
		Con = c;
		Resources = imgs;
		
		// Holds the image getView made last for each non-blank position, at that position, so
		// getItem's position indexes Resources; blank or not yet shown positions hold null.
		views = new ArrayList<ManagedImageView>(Arrays.asList(new ManagedImageView[imgs.length]));
	}

	public int getCount() {
		return Resources.length;
	}

	public Object getItem(int position) {
		return views.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int index, View reuse, ViewGroup p) {
		RelativeLayout layout;
		try {
			ManagedImageView img = new ManagedImageView(Con);

			// Blank addresses still get a page with a caption but no image, and their views slot
			// stays null.
			if(!Resources[index].trim().equals("")) {

				img.setSubsampling(1);
				img.setPreviewEnabled(true);
				img.setAntiAliasing(true);
				
				// Prefer the cached copy, otherwise load from the address
				FileCache fc = new FileCache(Con);
				File file=fc.getFile(Resources[index]);
				if(file.exists())
					img.setImage(file.getPath());
				else
					img.setImage(Uri.parse(Resources[index]));
				
				// Replaces whatever an earlier getView stored here, so getItem returns the image
				// most recently made for that position.
				views.set(index, img);
			}

			layout = new RelativeLayout(Con);
			layout.setLayoutParams(new Gallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			img.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			layout.setGravity(Gravity.CENTER);
			layout.addView(img);
			
			TextView tv = new TextView(Con);
			LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// The caption counts from 1: index 2 of 5 addresses reads "3 / 5".
			tv.setText(String.valueOf(index+1) + " / " + String.valueOf(Resources.length));
			tv.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			tv.setTextAppearance(Con, R.style.galleryText);
			tv.setPadding(0, 0, 0, 20);
			tv.setShadowLayer(3, 3, 3, Color.BLACK);
			layout.addView(tv, p1);
		} 
		catch (Exception e) {

			// Any failure gives an empty page for this position.
			e.printStackTrace();
			return new View(Con);
		}
		return layout;
	}
}
