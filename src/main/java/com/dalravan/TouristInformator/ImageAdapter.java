package com.dalravan.TouristInformator;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Thumbnail strip: each non-blank address is downloaded into a fixed-size image.
 */
public class ImageAdapter extends BaseAdapter {
	String[] Resources;
	Context Con;
	List<ImageView> views;

	public ImageAdapter(Context c, String[] imgs) {
		Con = c;
		Resources = imgs;
		views = new ArrayList<ImageView>(Arrays.asList(new ImageView[imgs.length]));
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
		LinearLayout layout;
		try {
			// A position keeps the view it was given first, so scrolling back downloads nothing again.
			if(views.get(index) != null) return (View) views.get(index).getParent();
			ImageView img = new ImageView(Con);
			img.setBackgroundResource(R.drawable.gallery_background);
			

			if(!Resources[index].trim().equals("")) {

				ImageDownloader img_down=new ImageDownloader(Con,150);
				
				img_down.setMode(ImageDownloader.Mode.CORRECT);
				img_down.download(Resources[index], img);
				
				// Holds each non-blank image at its position, so getItem's position indexes
				// Resources; blank or not yet shown positions hold null.
				views.set(index, img);
			}


			// Converts dp to pixels: at density 2.0 the thumbnail is 400x300 px.
			final float scale = Con.getResources().getDisplayMetrics().density;

			layout = new LinearLayout(Con);
			layout.setLayoutParams(new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// 200x150 dp thumbnail
			img.setLayoutParams(new LinearLayout.LayoutParams((int)(200 * scale), (int)(150 * scale)));
			layout.setGravity(Gravity.CENTER);
			layout.addView(img);
		} 
		catch (Exception e) {
			// Any failure gives an empty view for this position.
			e.printStackTrace();
			return new View(Con);
		}

		return layout;
	}
}
