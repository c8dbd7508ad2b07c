/*
 * Robolectric tests of the launcher and its main page, mostly run against tiservice.TIService.
 * They check the tabs and captioned tiles and count location listeners through the shadow
 * LocationManager. One test has the subcategory load fail while the service is down, then restarts
 * the service and waits for the retry. Others unpack gzip text whose reads cut a character in half
 * and inflate every layout resource. Tests that start the service stop it themselves, because this
 * class has no @After.
 */
package com.dalravan.TouristInformator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ro")
public class MainScreenTest {

	@Test
	public void startShowsToolbarTabsAndTheSixCaptionedTiles() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		assertEquals(5, main.getTabWidget().getTabCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnAbout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.refreshList).getVisibility());
		MainPage page = (MainPage) Host.current(main);
		int[] tiles = { R.id.menu_jurulmeu, R.id.menu_infolive, R.id.menu_destinatii, R.id.menu_harta,
				R.id.menu_favoritelemele, R.id.menu_settings };
		for (int id : tiles) {
			LinearLayout tile = (LinearLayout) page.findViewById(id);
			assertTrue(tile.isShown());
			// Screens.texts collects the tile's texts, so an empty result would mean a tile
			// without a caption.
			assertFalse(Screens.texts(tile).isEmpty());
		}
		tiservice.TIService.stop();
	}

	/** The launcher and the page keep one location listener each, released when destroyed. */
	@Test
	public void locationListenersAreOnePerScreenAndGoWithIt() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		MainPage page = (MainPage) Host.current(main);
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// The launcher's own requests are counted before the page adds any.
		int launcher = requests(lm);
		assertTrue(launcher > 0);
		page.findViewById(R.id.menu_jurulmeu).performClick();
		page.findViewById(R.id.menu_jurulmeu).performClick();
		// Two clicks add only one request, so the page reuses its listener instead of registering
		// one per click.
		assertEquals(launcher + 1, requests(lm));
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(page);
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
		// Once both activities are destroyed, no requests remain on any provider.
		assertEquals(0, requests(lm));
		tiservice.TIService.stop();
	}

	/** Subcategories that failed at the start are fetched again once the service answers. */
	@Test
	public void subcategoriesFailedAtTheStartAreFetchedAgain() throws Exception {
		Globals globals = (Globals) TouristInformatorStart.startApp().getApplicationContext();
		// Waits for the first load, so that clearing categories below is not undone by that load
		// finishing late.
		Screens.waitFor(() -> globals.getCategories() != null);
		tiservice.TIService.stop();
		globals.setCategories(null);
		// With the service stopped, this page's subcategory fetch fails.
		Robolectric.buildActivity(MainPage.class).setup();
		Screens.idle(300);
		// start(0) returns the port it bound, and the SOAP endpoint is pointed at it.
		System.setProperty("soap.endpoint", "http://127.0.0.1:" + tiservice.TIService.start(0) + "/soap");
		// Advances the main looper's clock by 10 s so that a scheduled retry can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Screens.waitFor(() -> globals.getCategories() != null);
		tiservice.TIService.stop();
	}

	/** The subcategories' gzip text keeps a character that two 32-byte reads split. */
	@Test
	public void subcategoryDecompressKeepsCharactersSplitBetweenReads() throws Exception {
		// Each of the five letters takes 2 bytes in UTF-8, and the leading "a" shifts them by one.
		// Bytes 31 and 32 therefore hold the sixteenth letter, and a 32-byte read ends inside it.
		String text = "a" + "ășțîâ".repeat(20);
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(zipped);
		gz.write(text.getBytes("UTF-8"));
		gz.close();
		assertEquals(text, SubcatFetcher.decompress(zipped.toByteArray()));
	}

	private static int requests(LocationManager lm) {
		int n = 0;
		// Adds up the shadow's recorded requests over every provider.
		for (String provider : lm.getAllProviders())
			n += shadowOf(lm).getLocationRequests(provider).size();
		return n;
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
		int count = 0;
		for (Field f : R.layout.class.getFields()) {
			// Fields with no layout resource of that name are skipped, and "settings" is always
			// left out.
			if (RuntimeEnvironment.getApplication().getResources().getIdentifier(f.getName(), "layout",
					RuntimeEnvironment.getApplication().getPackageName()) == 0 || f.getName().equals("settings"))
				continue;
			inflater.inflate(f.getInt(null), null);
			count++;
		}
		// The count is fixed, so adding or removing a layout means changing 44.
		assertEquals(44, count);
	}
}
