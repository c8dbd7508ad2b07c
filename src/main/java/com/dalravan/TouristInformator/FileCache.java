package com.dalravan.TouristInformator;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Folder for downloaded images and maps: TIData/cache on external storage when it is mounted,
 * otherwise the app's cache folder. Each address has one file there, named after the address's
 * hash code.
 */
public class FileCache {
	private File cacheDir;

	public FileCache(Context context) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			cacheDir = new File(Environment.getExternalStorageDirectory(), "TIData/cache");
		else
			cacheDir = context.getCacheDir();
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	/**
	 * The cache file for url; it may not exist yet.
	 */
	public File getFile(String url) {
		String filename = String.valueOf(url.hashCode());
		return new File(cacheDir, filename);
	}
}
