package com.dalravan.TouristInformator;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/**
	 * Returns the text of TIData/<lang>/<cityID>/update.dat on external storage (the time
	 * DownloadFetcher last saved that city), or "" when there is no offline copy of the city or
	 * the storage is not mounted.
	 */
	public static String OfflineCityExists(String cityID, String lang) {
		StringBuilder text = new StringBuilder();
		String latest_update = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File inFile = new File(Environment.getExternalStorageDirectory(), "TIData/" + lang + "/" + cityID + "/update.dat");
			if (inFile.exists()) {
				try {
					BufferedReader br = new BufferedReader(new FileReader(inFile));
					String line;
					while ((line = br.readLine()) != null) {
						text.append(line);
						text.append('\n');
					}
					br.close();
					latest_update = text.toString().trim();
				} catch (IOException e) {
				}
			}
		}
		return latest_update;
	}

	/**
	 * Copies everything from is to os. Neither stream is closed.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		final int buffer_size = 8192;
		byte[] bytes = new byte[buffer_size];
		int count;
		while ((count = is.read(bytes, 0, buffer_size)) != -1) {
			os.write(bytes, 0, count);
		}
	}
}
