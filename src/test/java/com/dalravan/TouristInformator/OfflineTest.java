/*
 * Drives the app under Robolectric against a local service (tiservice.TIService) to check the
 * offline life cycle of a city. It covers downloading from the city dialog, the encoded files and
 * cached images the download leaves on external storage, viewing the city offline once the service
 * is stopped, refreshing and deleting it, and the toolbar's online/offline switch. Most tests
 * start the app and reach each screen by clicking the views a user would, so the click order
 * within a test is the order the screens need. Utils.OfflineCityExists supplies the saved date
 * string that several tests compare, and the helpers at the end share the dialog and list
 * navigation.
 */
package com.dalravan.TouristInformator;

import static com.dalravan.TouristInformator.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalravan.TouristInformator.categories.SubCategory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Download a city, view it offline, refresh and delete it, the toolbar's online/offline switch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ro")
public class OfflineTest {

	@Before
	public void mountedStorageAndTouch() {
		// The offline files are read and written under Environment.getExternalStorageDirectory(),
		// so each test begins with that storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Touch mode is set on the instrumentation before any app starts, matching a user tapping
		// the screen.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	@After
	public void stopService() {
		// An IllegalStateException from stop is ignored, so tests that already stopped the service
		// themselves still tear down without error.
		try {
			tiservice.TIService.stop();
		} catch (IllegalStateException alreadyStopped) {
		}
	}

	@Test
	public void downloadInBackgroundEndsInTheNotificationWhoseTapOpensTheCityOffline() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		MainPage page = (MainPage) Host.current(main);
		Dialog dialog = cityDialog(page, "Cluj-Napoca");
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.panel_download).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.panel_offline).getVisibility());
		dialog.findViewById(R.id.panel_download).performClick();
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(pd.isShowing());
		assertEquals(page.getString(R.string.download_starting), message(pd));
		// The negative button sends the download to the background; idling the main looper runs
		// the dismissal so the next assertion sees the dialog closed.
		pd.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "background"
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pd.isShowing());

		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download ends asynchronously, so this polls for up to 30000 ms until notification 20
		// exists and its ticker text reads "Download complete".
		waitFor(() -> shadowOf(nm).getNotification(20) != null
				&& "Download complete".equals(String.valueOf(shadowOf(nm).getNotification(20).tickerText)), 30000);
		Notification done = shadowOf(nm).getNotification(20);
		// contentView is a RemoteViews; applying it inflates a real view, so status_text can be
		// read: the status, CRLF, then the city name.
		View shown = done.contentView.apply(main, null);
		assertEquals("Download complete\r\nCluj-Napoca", text(shown, R.id.status_text));
		// FLAG_AUTO_CANCEL is required so that tapping the notification also clears it.
		assertTrue((done.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		// TIData/ro/20: the four category files and each unit's file encoded, update.dat plain.
		File city = new File(Environment.getExternalStorageDirectory(), "TIData/ro/20");
		// No listed file may contain '<' or a unit's name, which is how the test tells that
		// category and unit files are stored encoded rather than as readable XML records.
		for (String name : new String[] { "1.dat", "2.dat", "5.dat", "13.dat", "units/301.dat", "units/332.dat" }) {
			String content = read(new File(city, name));
			assertFalse(name, content.contains("<") || content.contains("Feleac"));
		}
		// update.dat, trimmed, holds exactly the string OfflineCityExists returns for city "20" in
		// "ro"; the next line requires it to be non-empty, so the city counts as downloaded.
		assertEquals(Utils.OfflineCityExists("20", "ro"), read(new File(city, "update.dat")).trim());
		assertFalse(Utils.OfflineCityExists("20", "ro").isEmpty());
		// The units' images and map images are in the file cache.
		String base = System.getProperty("soap.endpoint").replace("/soap", "");
		FileCache cache = new FileCache(main);
		assertTrue(cache.getFile(base + "/img/u301_1.png").length() > 0);
		assertTrue(cache.getFile(base + "/img/m301.png").length() > 0);

		// The tap starts the launcher, which is on top: it hears the intent and shows the city offline.
		tiservice.TIService.stop();
		// With the service stopped first, everything shown after the tap must come from the saved
		// files.
		done.contentIntent.send();
		Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TouristInformator.class.getName(), tap.getComponent().getClassName());
		// The started intent is only recorded, so the test hands it to the running launcher's
		// onNewIntent, as the system would for an activity already on top.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, tap);
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertTrue(main.GlobalVariable.isOffline());
		assertEquals(0xFFFF0000, ((TextView) main.findViewById(R.id.btnOffline)).getCurrentTextColor());
		ListView lv = list(main);
		waitFor(() -> units(lv) == 2, 10000);
		assertEquals(Arrays.asList("Pensiunea Feleac", "Hotel Someș"), names(lv));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void viewOfflineFillsTheTabsDetailsAndMapFromTheFilesWithTheServiceStopped() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		MainPage page = (MainPage) Host.current(main);
		download(page, "Cluj-Napoca");
		tiservice.TIService.stop();

		// Destinations: the offline-cities group first, green marks on downloaded cities.
		Dialog dialog = cityDialog(page, "Cluj-Napoca");
		ExpandableListView cities = (ExpandableListView) page.findViewById(R.id.categoriesList);
		// With one city saved the adapter has three groups, the offline-cities group first; after
		// a delete only two remain.
		assertEquals(3, cities.getExpandableListAdapter().getGroupCount());
		assertEquals(page.getString(R.string.offline_cities), text(cities.getAdapter().getView(0, null, cities), R.id.list_item_section_text));
		assertEquals("Cluj-Napoca", text(cities.getAdapter().getView(1, null, cities), R.id.list_item_entry_title));
		// mark compares the resource the download icon was created from: position 1 is the saved
		// city under the offline group, position 3 a city that is not saved.
		assertEquals(R.drawable.download_green, mark(cities, 1));
		assertEquals(R.drawable.download_red, mark(cities, 3)); // Brașov, Brașov county
		// The offline panel reads the view_offline string, CRLF, then the saved date.
		assertEquals(page.getString(R.string.view_offline) + "\r\n" + Utils.OfflineCityExists("20", "ro"),
				text(dialog.findViewById(R.id.panel_offline), R.id.offline_text));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.panel_refresh).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.panel_delete).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.panel_download).getVisibility());

		dialog.findViewById(R.id.panel_offline).performClick();
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertEquals(0xFFFF0000, ((TextView) main.findViewById(R.id.btnOffline)).getCurrentTextColor());
		ListView hotels = list(main);
		waitFor(() -> units(hotels) == 2, 10000);
		// Clicking tab 4 switches to the sights list, which list(main) then returns in place of
		// the hotels list.
		main.getTabWidget().getChildTabViewAt(4).performClick();
		ListView sights = list(main);
		waitFor(() -> units(sights) == 2, 10000);
		assertEquals("Grădina Botanică", text(row(sights, 0), R.id.unitate_name));

		// A row's details from its file, its photos from the cache, no reviews offline.
		main.getTabWidget().getChildTabViewAt(1).performClick();
		Cazari cazari = (Cazari) Host.current(main);
		// The row is found by name so the test does not depend on list order; that index serves as
		// both the position and the id of the click.
		int feleac = names(hotels).indexOf("Pensiunea Feleac");
		cazari.getListView().performItemClick(row(hotels, feleac), feleac, feleac);
		// The item click only records an intent; the test builds ShowUnitate from it and calls
		// Host.showIndicators between create and start.
		ActivityController<ShowUnitate> c = Robolectric.buildActivity(ShowUnitate.class,
				shadowOf(cazari).getNextStartedActivity()).create();
		Host.showIndicators(c.get());
		ShowUnitate su = c.start().postCreate(null).resume().visible().get();
		// The unit loads asynchronously, and loading_progress turning INVISIBLE marks the end of
		// that load.
		waitFor(() -> su.findViewById(R.id.loading_progress).getVisibility() == View.INVISIBLE, 10000);
		assertEquals("Pensiunea Feleac", ((TextView) su.findViewById(R.id.unitate_name)).getText().toString());
		assertEquals("Str. Observatorului 50", ((TextView) su.findViewById(R.id.address)).getText().toString());
		assertEquals(1, ((android.widget.Gallery) su.findViewById(R.id.picture_gallery)).getAdapter().getCount());
		// Offline there are no reviews, so the review drawer stays INVISIBLE.
		assertEquals(View.INVISIBLE, su.findViewById(R.id.review_drawer).getVisibility());

		// The unit's map: the cached map image with the marker and the name drawn on it.
		su.findViewById(R.id.btnMap).performClick();
		// Offline, the live map view is GONE and offline_map shows the cached map image instead.
		MapUnitate map = Robolectric.buildActivity(MapUnitate.class, shadowOf((Activity) su).getNextStartedActivity()).setup().get();
		assertEquals(View.GONE, map.findViewById(R.id.map).getVisibility());
		mapImageView iv = (mapImageView) map.findViewById(R.id.offline_map);
		assertEquals(View.VISIBLE, iv.getVisibility());
		// pixels renders the drawable into a new ARGB bitmap at its intrinsic size so single
		// pixels can be compared.
		Bitmap shown = pixels(iv.getDrawable());
		assertEquals(480, shown.getWidth());
		// The pixel at (5, 5) serves as the background colour; the unit's point is assumed to be
		// at the centre (240, 240) of the 480-pixel image.
		int plain = shown.getPixel(5, 5);
		// The marker height comes from the icon_1 resource; with a 40-pixel icon, for example, the
		// marker probe lands at (240, 220) and the label probe at (220, 188).
		int marker = Bitmap.createBitmap(android.graphics.BitmapFactory.decodeResource(map.getResources(), R.drawable.icon_1)).getHeight();
		assertNotEquals(plain, shown.getPixel(240, 240 - marker / 2)); // the marker above the unit's point
		assertNotEquals(plain, shown.getPixel(240 - 20, 240 - marker - 12)); // the name's dark label above it
		// Near the bottom edge at (240, 470) nothing is drawn, so the pixel still matches the
		// background.
		assertEquals(plain, shown.getPixel(240, 470));
	}

	@Test
	public void refreshDownloadsAgainWithANewDateAndDeleteOffersTheDownloadAgain() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		MainPage page = (MainPage) Host.current(main);
		download(page, "Cluj-Napoca");
		String first = Utils.OfflineCityExists("20", "ro");
		// The saved date has one-second resolution, so waiting over a second ensures the refresh
		// writes a different string; a refresh in the same second could compare equal.
		Thread.sleep(1100); // the date has seconds

		Dialog dialog = cityDialog(page, "Cluj-Napoca");
		dialog.findViewById(R.id.panel_refresh).performClick();
		// Refresh closes the city dialog before the progress dialog takes over.
		assertFalse(dialog.isShowing());
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !pd.isShowing(), 30000);
		// The dialog showed the category being fetched, the city and the count: attractions last, 2 of them.
		assertEquals(page.getString(R.string.download_atractii) + " \r\nCluj-Napoca", message(pd));
		assertEquals(2, pd.getMax());
		String second = Utils.OfflineCityExists("20", "ro");
		assertNotEquals(first, second);
		dialog = cityDialog(page, "Cluj-Napoca");
		assertTrue(text(dialog.findViewById(R.id.panel_offline), R.id.offline_text).endsWith(second));

		dialog.findViewById(R.id.panel_delete).performClick();
		// Delete removes the whole TIData/ro/20 folder; the reopened dialog offers the download
		// again, and the offline group is gone, leaving two groups.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "TIData/ro/20").exists());
		dialog = cityDialog(page, "Cluj-Napoca");
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.panel_download).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.panel_offline).getVisibility());
		assertEquals(2, ((ExpandableListView) page.findViewById(R.id.categoriesList)).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void toolbarOfflineAsksToDownloadThenSwitchesAndOnlineSwitchesBack() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		MainPage page = (MainPage) Host.current(main);
		// panel_online shows the city from the service, and its two units must be listed before
		// the switch is tried.
		cityDialog(page, "Cluj-Napoca").findViewById(R.id.panel_online).performClick();
		ListView lv = list(main);
		waitFor(() -> units(lv) == 2, 10000);

		// With no saved data the offline switch only asks to download: the message is
		// download_nodata and the mode stays online.
		main.findViewById(R.id.btnOffline).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.download_nodata), shadowOf(ask).getMessage().toString());
		assertFalse(main.GlobalVariable.isOffline());
		// The positive button starts the download; idling lets its progress dialog appear before
		// it is read.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !pd.isShowing(), 30000);
		assertFalse(Utils.OfflineCityExists("20", "ro").isEmpty());

		// With data: the switch goes offline and the tab reloads from the files.
		tiservice.TIService.stop();
		// Now that data exists, the same click switches to offline and swaps the two buttons' text
		// colours.
		main.findViewById(R.id.btnOffline).performClick();
		assertTrue(main.GlobalVariable.isOffline());
		assertEquals(0x40000000, ((TextView) main.findViewById(R.id.btnOnline)).getCurrentTextColor());
		assertEquals(0xFFFF0000, ((TextView) main.findViewById(R.id.btnOffline)).getCurrentTextColor());
		// The list is empty right after the switch, so it was cleared and is refilled from the
		// files, not kept from the online load.
		assertEquals(0, units(lv));
		waitFor(() -> units(lv) == 2, 10000);

		// Online again: reloads from the service.
		restartService();
		// The service is started again first, on a new port, because going online reloads the tab
		// from it.
		main.findViewById(R.id.btnOnline).performClick();
		assertFalse(main.GlobalVariable.isOffline());
		assertEquals(0xFF7FBE55, ((TextView) main.findViewById(R.id.btnOnline)).getCurrentTextColor());
		assertEquals(0, units(lv));
		waitFor(() -> units(lv) == 2, 10000);
		assertEquals(Arrays.asList("Pensiunea Feleac", "Hotel Someș"), names(lv));
	}

	/** An image that cannot be stored costs only that image; every unit of the city is still saved. */
	@Test
	public void anImageThatCannotBeStoredSkipsOnlyItself() throws Exception {
		// A plain file named cache under TIData stands where the image folder would be created, so
		// no image can be stored during the download.
		File cache = new File(Environment.getExternalStorageDirectory(), "TIData/cache");
		cache.getParentFile().mkdirs();
		write(cache, ""); // a file where the image folder would be
		download((MainPage) Host.current(TouristInformatorStart.startApp()), "Cluj-Napoca");
		// All seven unit ids must still have their .dat file even though their images could not be
		// saved.
		for (String unit : new String[] { "301", "302", "311", "321", "322", "331", "332" })
			assertTrue(unit, new File(Environment.getExternalStorageDirectory(), "TIData/ro/20/units/" + unit + ".dat").exists());
	}

	/** The readers take back only what was written with the download's key. */
	@Test
	public void aFileWrittenWithAnotherKeyIsNotReadBack() throws Exception {
		// The fetchers read the application's Globals, so setting offline mode, the city list flag
		// and city "20" here lets them run without any screen.
		Globals globals = (Globals) RuntimeEnvironment.getApplication();
		globals.setOffline(true);
		globals.setCityList(true);
		globals.setCityID("20");
		String list = "<records><record><u_id>301</u_id><l_name>Hotel Someș</l_name><u_cat>1</u_cat></record></records>";
		String unit = "<records><record><u_id>301</u_id><l_name>Hotel Someș</l_name></record></records>";
		File city = new File(Environment.getExternalStorageDirectory(), "TIData/ro/20");
		new File(city, "units").mkdirs();

		// With records encoded under a different key, both readers return null rather than the
		// record.
		write(new File(city, "1.dat"), SimpleCrypto.encrypt("another key", list));
		write(new File(city, "units/301.dat"), SimpleCrypto.encrypt("another key", unit));
		assertNull(new CazariFetcher("1", "ro", 0, globals).Fetch());
		assertNull(new ShowUnitateFetcher(301, "ro", globals).GetUnitate());

		// Written again with the key the download uses, the same records are read back with the
		// unit's name.
		write(new File(city, "1.dat"), SimpleCrypto.encrypt("ENCRYPTION_KEY_PLACEHOLDER", list));
		write(new File(city, "units/301.dat"), SimpleCrypto.encrypt("ENCRYPTION_KEY_PLACEHOLDER", unit));
		assertEquals("Hotel Someș", new CazariFetcher("1", "ro", 0, globals).Fetch().get(0).getUnitateName());
		assertEquals("Hotel Someș", new ShowUnitateFetcher(301, "ro", globals).GetUnitate().getUnitateName());
	}

	/** Offline a whole category comes at once and scrolling to its end asks for no page. */
	@Test
	public void pagingDoesNothingOffline() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		MainPage page = (MainPage) Host.current(main);
		download(page, "Brașov");
		cityDialog(page, "Brașov").findViewById(R.id.panel_offline).performClick();
		ListView lv = list(main);
		// All 25 hotels arrive at once, more than the page of 20, because offline a category loads
		// whole.
		waitFor(() -> units(lv) == 25, 10000); // all of Brașov's hotels, not a page of 20
		View loadMore = Cazari.getInstance().listFooter.findViewById(R.id.load_more_layout);
		// The list scrolls one height at a time, at most 20 times, until the last row shows; at
		// each step the load-more footer keeps a height of 0, so no loading row appears.
		for (int i = 0; i < 20 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
			lv.scrollListBy(lv.getHeight());
			assertEquals(0, loadMore.getLayoutParams().height);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(lv.getCount() - 1, lv.getLastVisiblePosition());
		// After reaching the end and waiting 500 ms, the page stays 1 and the count 25, so no
		// further page was requested.
		idle(500);
		assertEquals(1, Cazari.getInstance().getAktPage());
		assertEquals(25, units(lv));
	}

	/** Offline, a unit's map opens for a category without its own icon, and with its map image missing. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void unitMapOpensOfflineForAnyCategoryAndWithoutItsImage() throws Exception {
		Globals globals = (Globals) TouristInformatorStart.startApp().getApplicationContext();
		globals.setOffline(true);
		// A blank 480×480 PNG is stored in the file cache under the name "map", which the activity
		// receives through its "MAP" extra.
		FileOutputStream out = new FileOutputStream(new FileCache(globals).getFile("map"));
		Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Both rounds must build the activity without failing; the offline map's drawable is set
		// only when the named image exists in the cache.
		for (String map : new String[] { "map", "no such map" }) {
			MapUnitate mu = Robolectric.buildActivity(MapUnitate.class, new Intent().putExtra("LATITUDE", 46.77)
					.putExtra("LONGITUDE", 23.6).putExtra("CATEGORY", 3).putExtra("UNITNAME", "Cafenea").putExtra("MAP", map)).setup().get();
			assertEquals(map.equals("map"), ((ImageView) mu.findViewById(R.id.offline_map)).getDrawable() != null);
		}
	}

	// ------------------------------------------------------------------ helpers

	/** Destinations, then the city's row (its county opened), as the user taps them: returns the city's dialog. */
	private static Dialog cityDialog(MainPage page, String city) throws Exception {
		// Expanding every group puts each city's row into the flat adapter, so a city can be found
		// at a single position.
		page.findViewById(R.id.menu_destinatii).performClick();
		waitFor(() -> page.findViewById(R.id.loading_progress).getVisibility() == View.GONE, 10000);
		ExpandableListView cities = (ExpandableListView) page.findViewById(R.id.categoriesList);
		for (int g = 0; g < cities.getExpandableListAdapter().getGroupCount(); g++)
			cities.expandGroup(g);
		// getView builds a fresh row per position; rows tagged SubCategory are cities, and the
		// first one whose name matches is clicked, and the dialog it opens is returned.
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			View row = cities.getAdapter().getView(i, null, cities);
			if (row.getTag() instanceof SubCategory && ((SubCategory) row.getTag()).getSubCategName().equals(city)) {
				cities.performItemClick(row, i, cities.getItemIdAtPosition(i));
				return ShadowDialog.getLatestDialog();
			}
		}
		throw new AssertionError("no city " + city);
	}

	/** Downloads the city from its dialog and waits for the progress dialog to close. */
	private static void download(MainPage page, String city) throws Exception {
		// The second wait covers the page reloading its list once the download ends.
		cityDialog(page, city).findViewById(R.id.panel_download).performClick();
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !pd.isShowing(), 30000);
		waitFor(() -> page.findViewById(R.id.loading_progress).getVisibility() == View.GONE, 10000);
	}

	private static void restartService() throws Exception {
		// start(0) returns the port the service listens on; the endpoint and proxy port properties
		// then point the app's SOAP and HTTP requests at it.
		int port = tiservice.TIService.start(0);
		System.setProperty("soap.endpoint", "http://127.0.0.1:" + port + "/soap");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	private static String message(ProgressDialog pd) {
		return ((TextView) pd.findViewById(android.R.id.message)).getText().toString();
	}

	private static int mark(ExpandableListView cities, int position) {
		// getCreatedFromResId gives the resource the icon was loaded from, so the mark is compared
		// by id rather than by pixels.
		ImageView iv = (ImageView) cities.getAdapter().getView(position, null, cities).findViewById(R.id.cityDownload);
		return shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	private static Bitmap pixels(Drawable d) {
		Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		// A new drawable's bounds are empty, so they are set to the full bitmap before drawing;
		// otherwise nothing would be rendered.
		d.setBounds(0, 0, b.getWidth(), b.getHeight());
		d.draw(new Canvas(b));
		return b;
	}

	private static List<String> names(ListView lv) {
		// Each row's unitate_name is collected up to units(lv), in list order.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < units(lv); i++)
			names.add(text(row(lv, i), R.id.unitate_name));
		return names;
	}

	private static String read(File f) throws Exception {
		// The bytes are decoded as UTF-8 so that names with letters such as "Ș" are read
		// correctly.
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	private static void write(File f, String content) throws Exception {
		FileWriter w = new FileWriter(f);
		w.append(content);
		w.close();
	}

}
