/*
 * Robolectric tests, run with Romanian resources, that start the app, move through the launcher's
 * tiles, tabs and city dialog, and check list rows against data served by tiservice.TIService.
 * Each test opens a screen through Host.current, the activity of the launcher's current tab. It
 * then polls with waitFor until the asynchronous loads have filled the list, and reads each row's
 * views by id. The private helpers find a row by unit name, read the resource an image was created
 * from, turn distance text into metres, and scroll to the end while watching the "load more"
 * footer. The service is stopped after every test.
 */
package com.dalravan.TouristInformator;

import static com.dalravan.TouristInformator.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.location.Location;
import android.os.Looper;
import android.util.Xml;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dalravan.TouristInformator.categories.CategoriesHandler;
import com.dalravan.TouristInformator.categories.Category;
import com.dalravan.TouristInformator.categories.SubCategory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;


/** Around me, the four list tabs with paging and refresh, and destinations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ro")
public class BrowseListsTest {

	/** A phone's screen is touched: without touch mode a list keeps a selection and scrolls to it. */
	@Before
	public void touchMode() {
		// Runs before each test, so the lists created by startApp are already in touch mode.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	@After
	public void stopService() {
		// JUnit runs this after every test, failed ones too, so a started service does not outlive
		// its test.
		tiservice.TIService.stop();
	}

	@Test
	public void aroundMeListsNearestUnitsInTheFourTabsAndRefreshReloads() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		// The launcher opens on the main page, so Host.current returns that page; its tile
		// switches the launcher to tab 1.
		Host.current(main).findViewById(R.id.menu_jurulmeu).performClick();
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertEquals(View.VISIBLE, main.findViewById(R.id.refreshList).getVisibility());
		final ListView lv = list(main);
		// A first page holds 20 units; waitFor polls until the background load has put them in the
		// list.
		waitFor(() -> units(lv) == 20);

		// Nearest first, each row with name, subsubcategory and city, distance and arrow.
		double last = -1;
		for (int i = 0; i < 20; i++) {
			View row = row(lv, i);
			// For example, "1.2 km" gives 1200 and "350 m" gives 350.
			double metres = metres(text(row, R.id.distanta));
			// With last = 1000 m, a next row of 990 m still passes, because 990 >= 1000 * 0.99.
			assertTrue(metres >= last * 0.99); // the service's and the phone's distance formulas differ slightly
			last = metres;
			assertTrue(metres <= 10000);
			assertEquals(View.VISIBLE, row.findViewById(R.id.imgArrow).getVisibility());
			assertTrue(row.findViewById(R.id.imgArrow).getTag() instanceof Location);
			assertTrue(text(row, R.id.unitate_address).endsWith(", Brașov"));
		}
		View tampa = rowNamed(lv, "Hotel Tâmpa");
		assertEquals("Hotel, Brașov", text(tampa, R.id.unitate_address));
		// resId also asserts that the image is visible, so a hidden rating fails here and not as a
		// wrong id.
		assertEquals(R.drawable.star4, resId(tampa, R.id.classification));
		assertEquals(R.drawable.free_rooms, resId(tampa, R.id.freeroom));
		assertEquals(View.VISIBLE, tampa.findViewById(R.id.recommended_label).getVisibility());
		View schei = rowNamed(lv, "Pensiunea Șchei");
		assertEquals(R.drawable.margarets3, resId(schei, R.id.classification));
		assertEquals(R.drawable.sold_out, resId(schei, R.id.freeroom));
		assertEquals(View.GONE, schei.findViewById(R.id.recommended_label).getVisibility());
		assertEquals(View.GONE, rowNamed(lv, "Vila Carpați 3").findViewById(R.id.freeroom).getVisibility()); // status OFF

		// Tabs 2, 3, 4: gastronomy, services, attractions, with "open today" instead of rooms and stars.
		String[] unitOfTab = { null, null, "Restaurant Cerbul", "Farmacia Centrală", "Biserica Neagră" };
		for (int tab = 2; tab <= 4; tab++) {
			main.getTabWidget().getChildTabViewAt(tab).performClick();
			assertEquals(tab, main.getTabHost().getCurrentTab());
			final ListView tabList = list(main);
			// Each tab loads its own list, so every tab waits for at least one unit before its
			// rows are read.
			waitFor(() -> units(tabList) > 0);
			View row = rowNamed(tabList, unitOfTab[tab]);
			assertEquals(View.VISIBLE, row.findViewById(R.id.openToday).getVisibility());
			// The text must be the localized deschis_azi string, one space, then the hours.
			assertTrue(text(row, R.id.openToday).startsWith(main.getString(R.string.deschis_azi) + " "));
			assertEquals(View.GONE, row.findViewById(R.id.freeroom).getVisibility());
			assertEquals(View.GONE, row.findViewById(R.id.classification).getVisibility());
		}

		// The toolbar's refresh reloads the current tab's list (three attractions within 10 km).
		final ListView sights = list(main);
		main.findViewById(R.id.refreshList).performClick();
		// The click empties the list before the main looper runs again, so the count is 0 at once.
		assertEquals(0, units(sights));
		assertEquals(View.VISIBLE, Host.current(main).findViewById(R.id.loading_progress).getVisibility());
		waitFor(() -> units(sights) == 3);
		assertEquals(View.INVISIBLE, Host.current(main).findViewById(R.id.loading_progress).getVisibility());
	}

	@Test
	public void destinationsCityViewOnlineShowsThatCitysUnitsWithTheSwitch() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		Activity page = Host.current(main);
		page.findViewById(R.id.menu_destinatii).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.categoryLayout).getVisibility());
		final ExpandableListView cities = (ExpandableListView) page.findViewById(R.id.categoriesList);
		// The adapter is only set once the counties have loaded, so its presence marks the end of
		// the load.
		waitFor(() -> cities.getExpandableListAdapter() != null);
		assertEquals(2, cities.getExpandableListAdapter().getGroupCount());
		assertTrue(cities.isGroupExpanded(0));
		assertFalse(cities.isGroupExpanded(1));
		// Flat positions: 0 county Brașov, 1 city Brașov, 2 city Râșnov, 3 county Cluj.
		assertEquals("Brașov", text(cities.getAdapter().getView(0, null, cities), R.id.list_item_section_text));
		assertEquals("Cluj", text(cities.getAdapter().getView(3, null, cities), R.id.list_item_section_text));
		View rasnov = cities.getAdapter().getView(2, null, cities);
		assertEquals("Râșnov", text(rasnov, R.id.list_item_entry_title));

		// Flat position 2 is Râșnov; clicking a city opens the dialog that chooses how to view it.
		cities.performItemClick(rasnov, 2, cities.getItemIdAtPosition(2));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.panel_online).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.panel_download).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.panel_offline).getVisibility());

		dialog.findViewById(R.id.panel_online).performClick();
		assertFalse(dialog.isShowing());
		// Choosing online closes the dialog, hides the destinations layout and switches the
		// launcher to tab 1.
		assertEquals(View.GONE, page.findViewById(R.id.categoryLayout).getVisibility());
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnOnline).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnOffline).getVisibility());
		assertEquals(0xFF7FBE55, ((TextView) main.findViewById(R.id.btnOnline)).getCurrentTextColor());
		final ListView lv = list(main);
		// Râșnov has a single accommodation unit, so the list settles at one row.
		waitFor(() -> units(lv) == 1);
		assertEquals("Hotel Cetate", text(row(lv, 0), R.id.unitate_name));
		assertEquals("Hotel, Râșnov", text(row(lv, 0), R.id.unitate_address));

		// Tab 4 shows the same city's attractions, and the online and offline switch stays
		// visible.
		main.getTabWidget().getChildTabViewAt(4).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnOffline).getVisibility());
		final ListView sights = list(main);
		waitFor(() -> units(sights) == 1);
		assertEquals("Cetatea Râșnov", text(row(sights, 0), R.id.unitate_name));
	}

	@Test
	public void scrollingNearTheEndLoadsTheNextPageAndStopsWhenAPageAddsNothing() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		Host.current(main).findViewById(R.id.menu_jurulmeu).performClick();
		final ListView lv = list(main);
		waitFor(() -> units(lv) == 20);

		assertTrue(scrollToEnd(lv)); // the "load more" footer shows while page 2 loads
		waitFor(() -> units(lv) == 24); // 24 units lie within 10 km: page 2 adds 4, page 3 none
		// Gives the request for page 3 time to finish before the page counter is read.
		idle(1000);
		assertEquals(3, Cazari.getInstance().getAktPage());
		// After the page that added nothing, scrolling to the end asks for no more pages.
		lv.scrollListBy(-lv.getHeight());
		// Now the footer never opens, because no further page is requested.
		assertFalse(scrollToEnd(lv));
		idle(1000);
		assertEquals(24, units(lv));
		assertEquals(3, Cazari.getInstance().getAktPage());
	}

	/** A county or city name that the parser hands over in pieces (as around a character reference) is read whole. */
	@Test
	public void aNameParsedInPiecesIsReadWhole() throws Exception {
		TouristInformatorStart.startApp();
		CategoriesHandler handler = new CategoriesHandler();
		// The numeric character references make the parser report each name as several text
		// events, which the handler must join.
		Xml.parse("<records><record><cat_id>3</cat_id><CountyName>Bistri&#539;a-N&#259;s&#259;ud</CountyName><subrecord>"
				+ "<CityID>30</CityID><CityName>Bistri&#539;a</CityName></subrecord></record></records>", handler);
		assertEquals("Bistrița-Năsăud", ((Category) handler.getCategories().get(0)).getCategName());
		// getChilds holds one list of cities per county, so [0][0] is the first city of the first
		// county.
		SubCategory city = (SubCategory) handler.getChilds().get(0).get(0);
		// ID and name are joined so that one assertion checks both fields.
		assertEquals("30 Bistrița", city.getSubCategID() + " " + city.getSubCategName());
	}

	@Test
	public void aUnitWithoutCoordinatesShowsNoDistanceAndNoArrow() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		Activity page = Host.current(main);
		page.findViewById(R.id.menu_destinatii).performClick();
		final ExpandableListView cities = (ExpandableListView) page.findViewById(R.id.categoriesList);
		waitFor(() -> cities.getExpandableListAdapter() != null);
		// Flat position 1 is the city Brașov, inside the expanded county Brașov.
		cities.performItemClick(cities.getAdapter().getView(1, null, cities), 1, cities.getItemIdAtPosition(1));
		ShadowDialog.getLatestDialog().findViewById(R.id.panel_online).performClick();
		final ListView lv = list(main);
		waitFor(() -> units(lv) == 20);
		// Scrolling to the end asks for page 2, which holds the rest of Brașov's units.
		scrollToEnd(lv);
		waitFor(() -> units(lv) == 25); // Brașov has 25 units: the one without a position comes last

		// Index 24 is the last of the 25 rows.
		View cabana = row(lv, 24);
		assertEquals("Cabana Postăvarul", text(cabana, R.id.unitate_name));
		assertEquals(View.GONE, cabana.findViewById(R.id.distanta).getVisibility());
		assertEquals(View.GONE, cabana.findViewById(R.id.imgArrow).getVisibility());
		// Without coordinates no Location is stored as the arrow's tag, so there is nothing to
		// point at.
		assertNull(cabana.findViewById(R.id.imgArrow).getTag());
		View placed = row(lv, 23);
		assertEquals(View.VISIBLE, placed.findViewById(R.id.distanta).getVisibility());
		assertNotNull(placed.findViewById(R.id.imgArrow).getTag());
	}

	/** A row that showed a rated hotel, reused for an accommodation unit with no rating, shows none. */
	@Test
	public void aReusedRowShowsNoRatingOfTheUnitBefore() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		Host.current(main).findViewById(R.id.menu_jurulmeu).performClick();
		final ListView lv = list(main);
		waitFor(() -> units(lv) == 20);
		View row = rowNamed(lv, "Hotel Tâmpa");
		// Category 1 and a name only, so this unit carries no classification.
		Unitate plain = new Unitate();
		plain.setCategory(1);
		plain.setUnitateName("Vila Nouă");
		// The list has a footer, so its adapter is a HeaderViewListAdapter; the unit adapter is
		// unwrapped to change its data.
		UnitateAdapter adapter = (UnitateAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		adapter.refill(Arrays.asList(plain), 2);
		// Passing Tâmpa's row as the convertView makes the adapter reuse it, as a ListView does
		// when scrolling.
		adapter.getView(adapter.getCount() - 1, row, lv);
		assertEquals("Vila Nouă", text(row, R.id.unitate_name));
		// A null drawable means the four-star image from Tâmpa was cleared, not just left behind.
		assertNull(((ImageView) row.findViewById(R.id.classification)).getDrawable());
	}

	// ------------------------------------------------------------------ helpers

	private static View rowNamed(ListView lv, String name) {
		// Only positions below units(lv) are searched; a missing name ends in an AssertionError
		// that names the row.
		for (int i = 0; i < units(lv); i++) {
			View row = row(lv, i);
			if (text(row, R.id.unitate_name).equals(name))
				return row;
		}
		throw new AssertionError("no row " + name);
	}

	private static int resId(View row, int id) {
		ImageView image = (ImageView) row.findViewById(id);
		assertEquals(View.VISIBLE, image.getVisibility());
		// Robolectric's drawable shadow gives the resource id the drawable was loaded from, so it
		// can be compared with R.drawable constants.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private static double metres(String distance) {
		// Text with neither suffix goes to parseDouble as is and throws NumberFormatException when
		// it holds a unit.
		return distance.endsWith(" km") ? Double.parseDouble(distance.replace(" km", "")) * 1000
				: Double.parseDouble(distance.replace(" m", ""));
	}

	/** The user scrolls the list to its last row; true when a next page was asked for on the way. */
	private static boolean scrollToEnd(ListView lv) {
		// Idling first runs pending posts, so the list's count and layout are current before
		// scrolling.
		shadowOf(Looper.getMainLooper()).idle();
		View loadMore = Cazari.getInstance().listFooter.findViewById(R.id.load_more_layout);
		boolean asked = false;
		// At most 50 screens, stopping as soon as the last row is visible.
		for (int i = 0; i < 50 && lv.getLastVisiblePosition() < lv.getCount() - 1; i++) {
			lv.scrollListBy(lv.getHeight());
			// A footer height above 0 means "load more" is showing; OR-ing keeps true even if the
			// footer closes again before the end.
			asked |= loadMore.getLayoutParams().height > 0;
			shadowOf(Looper.getMainLooper()).idle();
		}
		return asked;
	}

}
