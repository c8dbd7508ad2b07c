/*
 * Checks that CazariFetcher, in offline mode, reads a city's category file from external storage.
 * The test marks storage as mounted and sets the Globals flags for offline, city list and city 10.
 * It then writes the category's XML, encrypted with SimpleCrypto, under TIData/ro/10/1.dat.
 * Finally it fetches category "1" in "ro" from offsets 0 and 20.
 */
package com.dalravan.TouristInformator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Globals.class)
public class CazariFetcherTest {

	@Test
	public void readsOfflineCityFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Globals globals = (Globals) RuntimeEnvironment.getApplication();
		globals.setOffline(true);
		globals.setCityList(true);
		globals.setCityID("10");

		// Written as DownloadFetcher.saveDataToSD does: TIData/<lang>/<city>/<category>.dat.
		String xml = "<records>"
				+ "<record><u_id>101</u_id><l_name>HOTEL ARO PALACE</l_name><u_cat>1</u_cat>"
				+ "<u_city>Bra\u0219ov</u_city><u_lat>45.6447</u_lat><u_long>25.5903</u_long></record>"
				+ "<record><u_id>102</u_id><l_name>Pensiunea Cetate</l_name><u_cat>1</u_cat>"
				+ "<u_city>R\u00e2\u0219nov</u_city><u_lat>--</u_lat><u_long></u_long></record>"
				+ "</records>";
		// The folder combines the language "ro" with the city ID "10" set above; the file name is
		// category 1.
		File root = new File(Environment.getExternalStorageDirectory(), "TIData/ro/10");
		root.mkdirs();
		FileWriter writer = new FileWriter(new File(root, "1.dat"));
		writer.append(SimpleCrypto.encrypt("ENCRYPTION_KEY_PLACEHOLDER", xml));
		writer.close();

		// Offset 0 asks for the first page.
		List<Unitate> units = new CazariFetcher("1", "ro", 0, globals).Fetch();
		assertEquals(2, units.size());
		assertEquals(Integer.valueOf(101), units.get(0).getUnitateID());
		assertEquals("HOTEL ARO PALACE", units.get(0).getUnitateName());
		assertEquals("Bra\u0219ov", units.get(0).getUnitCity());
		assertEquals(45.6447, units.get(0).getLatitude(), 1e-9);
		assertEquals("Pensiunea Cetate", units.get(1).getUnitateName());
		// Latitude "--" comes back as 0.0 and is not rejected.
		assertEquals(0.0, units.get(1).getLatitude(), 0);

		// No paging offline: later pages are empty.
		assertTrue(new CazariFetcher("1", "ro", 20, globals).Fetch().isEmpty());
	}
}
