package com.dalravan.TouristInformator.ImageManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * ImageView that decodes its picture (a file, a content Uri or a web address) in the background,
 * subsampled to save memory. With preview enabled a coarse copy is shown first, then the picture.
 */
public class ManagedImageView extends ImageView {

	/** The preview is decoded this many times coarser than the picture. */
	private static final int PREVIEW_FACTOR = 8;

	/** inSampleSize of the decode: 2 gives half the width and height. */
	private int subsampling = 1;
	private boolean previewEnabled = false;
	private boolean antiAliasing = false;
	/** The load now running; an older load that ends later is ignored. */
	private LoadTask current;

	public ManagedImageView(Context context) {
		super(context);
	}

	public ManagedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Applies to the next setImage. */
	public void setSubsampling(int subsampling) {
		this.subsampling = subsampling;
	}

	/** Applies to the next setImage. */
	public void setPreviewEnabled(boolean enabled) {
		previewEnabled = enabled;
	}

	/** Smooths the scaled picture (the bitmap paint's filter and anti-alias flags). */
	public void setAntiAliasing(boolean enabled) {
		antiAliasing = enabled;
		Drawable d = getDrawable();
		if (d instanceof BitmapDrawable) {
			((BitmapDrawable) d).setFilterBitmap(enabled);
			((BitmapDrawable) d).setAntiAlias(enabled);
			invalidate();
		}
	}

	/** Shows the picture file at path. */
	public void setImage(String path) {
		current = new LoadTask(path, null);
		current.execute();
	}

	/** Shows the picture at uri: content://, file:// or a web address. */
	public void setImage(Uri uri) {
		current = new LoadTask(null, uri);
		current.execute();
	}

	private void show(Bitmap bitmap) {
		BitmapDrawable d = new BitmapDrawable(getResources(), bitmap);
		d.setFilterBitmap(antiAliasing);
		d.setAntiAlias(antiAliasing);
		setImageDrawable(d);
	}

	private class LoadTask extends AsyncTask<Void, Bitmap, Bitmap> {
		private final String path;
		private final Uri uri;
		private final int sample = subsampling;
		private final boolean preview = previewEnabled;

		LoadTask(String path, Uri uri) {
			this.path = path;
			this.uri = uri;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			byte[] data;
			try {
				data = read();
			} catch (IOException e) {
				return null;
			}
			if (preview)
				publishProgress(decode(data, sample * PREVIEW_FACTOR));
			return decode(data, sample);
		}

		private byte[] read() throws IOException {
			InputStream in;
			if (path != null)
				in = new FileInputStream(path);
			else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
				in = new URL(uri.toString()).openStream();
			else
				in = getContext().getContentResolver().openInputStream(uri);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
				return out.toByteArray();
			} finally {
				in.close();
			}
		}

		private Bitmap decode(byte[] data, int inSampleSize) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = inSampleSize;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		}

		@Override
		protected void onProgressUpdate(Bitmap... previewBitmap) {
			if (current == this && previewBitmap[0] != null)
				show(previewBitmap[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (current == this && bitmap != null)
				show(bitmap);
		}
	}
}
