package com.dalravan.TouristInformator;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows web images (the review photos) in ImageViews; the loading and caching is ImageDownloader's.
 */
public class ImageLoader {

	private final ImageDownloader downloader;

	public ImageLoader(Context context, int size) {
		downloader = new ImageDownloader(context, size);
	}

	public void DisplayImage(String url, ImageView imageView) {
		downloader.download(url, imageView);
	}
}
