package com.dalravan.TouristInformator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads web images into ImageViews in the background. The downloaded file is kept in FileCache
 * (the same place the offline download stores images, so offline images need no network), and the
 * decoded, downscaled bitmap in a memory cache shared by all downloaders.
 */
public class ImageDownloader {

	/**
	 * CORRECT: the image is loaded in the background and a view that was reused for another
	 * address meanwhile gets only the image it asked for last.
	 */
	public enum Mode { CORRECT }

	/** Decoded bitmaps by address and size, at most an eighth of the heap. */
	private static final LruCache<String, Bitmap> memoryCache =
			new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};

	/**
	 * The address each view asked for last. The views' own tags belong to the adapters. Used on
	 * the main thread only.
	 */
	private static final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

	private final Context context;
	/** The bitmap is subsampled by powers of two while both sides stay at least this big. */
	private final int size;
	private Mode mode = Mode.CORRECT;

	public ImageDownloader(Context context, int size) {
		this.context = context;
		this.size = size;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/**
	 * Shows the image at url in imageView: at once from memory, otherwise the stub image until the
	 * background load ends. A blank url clears the view.
	 */
	public void download(String url, ImageView imageView) {
		wanted.put(imageView, url);
		if (url == null || url.trim().equals("")) {
			imageView.setImageDrawable(null);
			return;
		}
		Bitmap cached = memoryCache.get(url + "#" + size);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(R.drawable.stub);
		new DownloadTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * The cached file of url, downloaded first when missing, decoded to about size pixels. Null
	 * when it can be neither read nor downloaded.
	 */
	private Bitmap load(String url) {
		File f = new FileCache(context).getFile(url);
		try {
			if (!f.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setInstanceFollowRedirects(true);
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(f);
				try {
					Utils.CopyStream(is, os);
				} finally {
					os.close();
					is.close();
				}
			}
		} catch (IOException e) {
			// A half-written file would otherwise count as cached.
			f.delete();
			return null;
		}
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			decode(f, bounds);
			int scale = 1;
			while (bounds.outWidth / (scale * 2) >= size && bounds.outHeight / (scale * 2) >= size)
				scale *= 2;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = scale;
			return decode(f, options);
		} catch (IOException e) {
			return null;
		}
	}

	private static Bitmap decode(File f, BitmapFactory.Options options) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	private class DownloadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final ImageView imageView;

		DownloadTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return load(url);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null)
				return;
			memoryCache.put(url + "#" + size, bitmap);
			if (url.equals(wanted.get(imageView)))
				imageView.setImageBitmap(bitmap);
		}
	}
}
