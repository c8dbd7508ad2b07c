package com.dalravan.TouristInformator;

import static com.dalravan.TouristInformator.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SlidingDrawer;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

/** The global map with its filter, info live (list, details, map) and a unit's map with its route. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ro")
public class MapsTest {

	@Before
	public void touchMode() {
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
	}

	@After
	public void stopService() {
		tiservice.TIService.stop();
	}

	@Test
	public void globalMapShowsFilteredMarkersWithBalloonsDrawerAndList() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		MapGlobal mg = openGlobalMap(main);
		assertEquals(mg.getString(R.string.map_help) + " (" + mg.getString(R.string.perimetru) + " 10 km)", text(mg, R.id.map_help));
		MapView mv = (MapView) mg.findViewById(R.id.map);
		assertEquals(new Point(mv.getWidth() / 2, mv.getHeight() / 2), mv.getProjection().toPixels(new GeoPoint(45642700, 25588700), null));
		assertEquals(spanAtZoom(mv, 12), mv.getLongitudeSpan()); // 10 km perimeter on a 320 px screen

		// A marker per unit within 10 km, by category; not Râșnov's (11 km) nor a unit without a position.
		Map<String, OverlayItem> markers = markers(mv);
		assertEquals(34, markers.size());
		assertEquals(R.drawable.icon_1, iconOf(markers.get("Hotel Tâmpa")));
		assertEquals(R.drawable.icon_2, iconOf(markers.get("Restaurant Cerbul")));
		assertEquals(R.drawable.icon_5, iconOf(markers.get("Farmacia Centrală")));
		assertEquals(R.drawable.icon_61, iconOf(markers.get("Concert în Piața Sfatului")));
		assertEquals(R.drawable.icon_13, iconOf(markers.get("Biserica Neagră")));
		assertFalse(markers.containsKey("Hotel Cetate") || markers.containsKey("Cabana Postăvarul"));

		// Tapping a marker shows its balloon; tapping the balloon opens the unit's details.
		// At zoom 12 the markers overlap; the farthest unit's is drawn last, on top, and takes the tap.
		tap(mv, markers.get("Vila Carpați 19").getPoint());
		assertEquals("Vila Carpați 19", text(mv, R.id.balloon_item_title));
		assertTrue(text(mv, R.id.balloon_item_snippet).matches("Pensiune, Brașov \\(\\d\\.\\d+ km\\)"));
		mv.findViewById(R.id.balloon_inner_layout).performClick();
		Intent details = shadowOf(mg).getNextStartedActivity();
		assertEquals(ShowUnitate.class.getName(), details.getComponent().getClassName());
		assertEquals(122, details.getIntExtra("UNITATE_ID", 0));
		assertEquals(1, details.getIntExtra("CATEGORY_ID", 0));

		// The filter drawer lists the subcategories, all checked by default; unchecking hotels redraws without them.
		mg.findViewById(R.id.filter).performClick();
		SlidingDrawer drawer = (SlidingDrawer) mg.findViewById(R.id.filterdrawer);
		waitFor(drawer::isOpened);
		ListView filter = (ListView) mg.findViewById(R.id.list);
		assertEquals(12, filter.getAdapter().getCount());
		int hotels = subcatRow(filter, "Hoteluri");
		View row = filter.getChildAt(hotels - filter.getFirstVisiblePosition());
		assertTrue(((CheckBox) row.findViewById(R.id.checkShow)).isChecked());
		filter.performItemClick(row, hotels, hotels);
		assertFalse(((CheckBox) row.findViewById(R.id.checkShow)).isChecked());
		markers = markers(mv);
		assertEquals(33, markers.size());
		assertFalse(markers.containsKey("Hotel Tâmpa"));

		// Back closes the drawer first; "list" then switches to tab 1 with the lists reloaded.
		mg.onBackPressed();
		waitFor(() -> !drawer.isOpened());
		assertFalse(mg.isFinishing());
		mg.findViewById(R.id.btnList).performClick();
		assertTrue(mg.isFinishing());
		assertEquals(1, main.getTabHost().getCurrentTab());
		ListView cazari = ((Cazari) Host.current(main)).getListView();
		waitFor(() -> cazari.getAdapter().getCount() > 0 && cazari.getAdapter().getItem(0) instanceof Unitate);

		// The filter is kept: the map opened again leaves hotels out and shows them unchecked.
		main.getTabHost().setCurrentTab(0);
		MapGlobal again = openGlobalMap(main);
		assertFalse(markers((MapView) again.findViewById(R.id.map)).containsKey("Hotel Tâmpa"));
		ListView filter2 = (ListView) again.findViewById(R.id.list);
		View row2 = filter2.getAdapter().getView(subcatRow(filter2, "Hoteluri"), null, filter2);
		assertFalse(((CheckBox) row2.findViewById(R.id.checkShow)).isChecked());
	}

	@Test
	public void infoLiveListsLiveUnitsOpensDetailsAndItsMap() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		MainPage page = (MainPage) Host.current(main);
		page.findViewById(R.id.menu_infolive).performClick();
		InfoLive il = Robolectric.buildActivity(InfoLive.class, shadowOf(page).getNextStartedActivity()).setup().get();
		ListView lv = il.getListView();
		waitFor(() -> lv.getAdapter().getCount() == 2);
		assertEquals(String.format(il.getString(R.string.infolive_help), "(2)"), text(il, R.id.map_help));
		View concert = lv.getAdapter().getView(0, null, lv);
		assertEquals("Concert În Piața Sfatului Brașov", text(concert, R.id.unitate_name));
		assertEquals("33 m", text(concert, R.id.distanta));
		assertEquals(il.getString(R.string.deschis_azi) + " 19:00-23:00", text(concert, R.id.openToday));
		assertEquals("", text(lv.getAdapter().getView(1, null, lv), R.id.openToday)); // no hours

		// A row opens ShowInfoLive: open or closed now, share and map; no phone or mail for this unit.
		lv.performItemClick(concert, 0, 0);
		Intent show = shadowOf(il).getNextStartedActivity();
		assertEquals(ShowInfoLive.class.getName(), show.getComponent().getClassName());
		ShowInfoLive sil = Robolectric.buildActivity(ShowInfoLive.class, show).setup().get();
		waitFor(() -> sil.findViewById(R.id.loading_progress).getVisibility() == View.INVISIBLE);
		assertEquals("Concert În Piața Sfatului", text(sil, R.id.unitate_name));
		LocalTime now = LocalTime.now(ZoneId.of("Europe/Bucharest"));
		boolean open = !now.isBefore(LocalTime.of(19, 0)) && now.isBefore(LocalTime.of(23, 0));
		assertEquals(sil.getString(open ? R.string.deschis_acum : R.string.inchis_acum), text(sil, R.id.open_state));
		assertEquals(View.GONE, sil.findViewById(R.id.btnPhone).getVisibility());
		assertEquals(View.GONE, sil.findViewById(R.id.btnMail).getVisibility());
		sil.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(sil).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Concert în Piața Sfatului"));
		sil.findViewById(R.id.btnMap).performClick();
		Intent map = shadowOf(sil).getNextStartedActivity();
		assertEquals(MapUnitate.class.getName(), map.getComponent().getClassName());
		assertEquals(61, map.getIntExtra("CATEGORY", 0));
		assertEquals(45.6424, map.getDoubleExtra("LATITUDE", 0), 1e-9);

		// The list's map: a marker per item; its balloon opens ShowInfoLive.
		il.findViewById(R.id.btnMap).performClick();
		MapInfoLive mil = Robolectric.buildActivity(MapInfoLive.class, shadowOf(il).getNextStartedActivity()).setup().get();
		waitFor(() -> mil.findViewById(R.id.mapLoading).getVisibility() == View.GONE);
		assertEquals(String.format(il.getString(R.string.infolive_help), "(2)"), text(mil, R.id.map_help));
		MapView mv = (MapView) mil.findViewById(R.id.map);
		Map<String, OverlayItem> markers = markers(mv);
		assertEquals(new HashSet<String>(Arrays.asList("Concert în Piața Sfatului", "Trafic închis pe strada Republicii")), markers.keySet());
		assertEquals(R.drawable.icon_61, iconOf(markers.get("Trafic închis pe strada Republicii")));
		// At zoom 7 the two markers overlap: the one drawn last (the farther one) takes the tap.
		tap(mv, markers.get("Trafic închis pe strada Republicii").getPoint());
		assertEquals("Trafic închis pe strada Republicii", text(mv, R.id.balloon_item_title));
		mv.findViewById(R.id.balloon_inner_layout).performClick();
		Intent fromMap = shadowOf(mil).getNextStartedActivity();
		assertEquals(ShowInfoLive.class.getName(), fromMap.getComponent().getClassName());
		assertEquals(143, fromMap.getIntExtra("UNITATE_ID", 0));
	}

	/** Until their unit has come (here the service is down), the info-live details' buttons do nothing. */
	@Test
	public void infoLiveDetailsButtonsWaitForTheirUnit() throws Exception {
		TouristInformatorStart.startApp();
		tiservice.TIService.stop();
		Intent show = new Intent(RuntimeEnvironment.getApplication(), ShowInfoLive.class).putExtra("UNITATE_ID", 143).putExtra("CATEGORY_ID", 5);
		ShowInfoLive sil = Robolectric.buildActivity(ShowInfoLive.class, show).setup().get();
		Thread.sleep(500);
		idle();
		for (int id : new int[] { R.id.btnMap, R.id.btnMail, R.id.btnShare, R.id.btnPhone })
			sil.findViewById(id).performClick();
		assertNull(shadowOf(sil).getNextStartedActivity());
	}

	/** Gzip-packed info-live text comes back whole, its Romanian letters too, wherever the 32-byte reads cut. */
	@Test
	public void infoLiveUnpacksRomanianText() throws Exception {
		tiservice.TIService.start(0); // not asked, but stopService stops it after each test
		String text = "Concert în Piața Sfatului, Brașov. Intrarea este liberă; vă așteptăm începând cu ora nouăsprezece.";
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(packed)) {
			gz.write(text.getBytes("UTF-8"));
		}
		assertEquals(text, InfoLiveFetcher.decompress(packed.toByteArray()));
	}

	@Test
	public void unitMapShowsTheMarkerAndTheRouteFromThePhone() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		MainPage page = (MainPage) Host.current(main);
		page.findViewById(R.id.menu_jurulmeu).performClick();
		Cazari cazari = (Cazari) Host.current(main);
		ListView lv = cazari.getListView();
		waitFor(() -> unitRow(lv, "Hotel Tâmpa") >= 0);
		int r = unitRow(lv, "Hotel Tâmpa");
		lv.performItemClick(lv.getAdapter().getView(r, null, lv), r, r);
		ActivityController<ShowUnitate> c = Robolectric.buildActivity(ShowUnitate.class, shadowOf(cazari).getNextStartedActivity()).create();
		Host.showIndicators(c.get());
		ShowUnitate su = c.start().postCreate(null).resume().visible().get();
		waitFor(() -> su.findViewById(R.id.loading_progress).getVisibility() == View.INVISIBLE);
		su.findViewById(R.id.btnMap).performClick();
		MapUnitate mu = Robolectric.buildActivity(MapUnitate.class, shadowOf((Activity) su).getNextStartedActivity()).setup().get();
		idle();

		MapView mv = (MapView) mu.findViewById(R.id.map);
		GeoPoint unit = new GeoPoint(45644000, 25592500);
		Point centre = new Point(mv.getWidth() / 2, mv.getHeight() / 2);
		assertEquals(1, mv.getOverlays().size());
		assertEquals("Hotel Tâmpa", items(mv.getOverlays().get(0))[0].getTitle());
		assertEquals(centre, mv.getProjection().toPixels(unit, null));
		assertEquals(spanAtZoom(mv, 16), mv.getLongitudeSpan());

		// The route: from the phone to the unit, both ends in view, with start, end, distance and time.
		CheckedTextView route = (CheckedTextView) mu.findViewById(R.id.checkDirection);
		route.performClick();
		waitFor(() -> mu.findViewById(R.id.routeTitleContainer).getVisibility() == View.VISIBLE);
		assertTrue(mv.getOverlays().get(1) instanceof RouteOverlay);
		assertTrue(text(mu, R.id.textRouteTitle).matches("Plecare Brașov, Brașov, România\r\nSosire Brașov, Brașov, România\r\n"
				+ "Distanța \\d+ m\r\nDurata 1 mins"));
		for (GeoPoint end : new GeoPoint[] { new GeoPoint(45642700, 25588700), unit }) {
			Point p = mv.getProjection().toPixels(end, null);
			assertTrue(p.x >= 0 && p.x < mv.getWidth() && p.y >= 0 && p.y < mv.getHeight());
		}
		assertFalse(centre.equals(mv.getProjection().toPixels(unit, null)));

		// Unchecking removes the route and recentres on the unit at zoom 16.
		route.performClick();
		assertEquals(1, mv.getOverlays().size());
		assertEquals(View.GONE, mu.findViewById(R.id.routeTitleContainer).getVisibility());
		assertEquals(centre, mv.getProjection().toPixels(unit, null));
		assertEquals(spanAtZoom(mv, 16), mv.getLongitudeSpan());
	}

	/** Only units within the perimeter whose subcategory is checked get a marker. */
	@Test
	public void onlyUnitsWithinThePerimeterOfCheckedSubcategoriesGetMarkers() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		Globals globals = (Globals) main.getApplicationContext();
		globals.getSharedPreferences("TISETTINGS", Context.MODE_PRIVATE).edit().putInt("perimetru", 15).commit();
		globals.setCheckedSubcats(new String[] { "0", "6", "7" }); // hotels, live info
		MapGlobal mg = openGlobalMap(main);
		assertEquals(new HashSet<String>(Arrays.asList("Hotel Tâmpa", "Hotel Cetate", "Trafic închis pe strada Republicii",
				"Concert în Piața Sfatului", "Festival de film la Râșnov")), markers((MapView) mg.findViewById(R.id.map)).keySet());
	}

	/** One checked subcategory has its markers and its checked row; a tap unchecks it. */
	@Test
	public void aSingleCheckedSubcategoryIsShownAndATapUnchecksIt() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		((Globals) main.getApplicationContext()).setCheckedSubcats(new String[] { "7" }); // live info
		MapGlobal mg = openGlobalMap(main);
		MapView mv = (MapView) mg.findViewById(R.id.map);
		assertEquals(new HashSet<String>(Arrays.asList("Trafic închis pe strada Republicii", "Concert în Piața Sfatului")),
				markers(mv).keySet());
		mg.findViewById(R.id.filter).performClick();
		waitFor(((SlidingDrawer) mg.findViewById(R.id.filterdrawer))::isOpened);
		ListView filter = (ListView) mg.findViewById(R.id.list);
		int live = subcatRow(filter, "Informații live");
		View row = filter.getAdapter().getView(live, null, filter);
		assertTrue(((CheckBox) row.findViewById(R.id.checkShow)).isChecked());
		filter.performItemClick(row, live, live);
		assertFalse(((CheckBox) row.findViewById(R.id.checkShow)).isChecked());
		assertTrue(markers(mv).isEmpty()); // none checked: no hotels either
	}

	/** A route that failed writes no note on shared storage, and unticking it keeps the marker. */
	@Test
	public void aFailedRouteLeavesNoNoteOnSharedStorageAndUnticks() throws Exception {
		TouristInformatorStart.startApp();
		tiservice.TIService.stop();
		MapUnitate mu = Robolectric.buildActivity(MapUnitate.class, new Intent().putExtra("LATITUDE", 45.644)
				.putExtra("LONGITUDE", 25.5925).putExtra("CATEGORY", 1).putExtra("UNITNAME", "Hotel Tâmpa")).setup().get();
		CheckedTextView route = (CheckedTextView) mu.findViewById(R.id.checkDirection);
		route.performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		route.performClick();
		assertEquals(1, ((MapView) mu.findViewById(R.id.map)).getOverlays().size());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Notes/url.txt").exists());
	}

	/** The info live map's failed fetch is tried again while it is open, not after. */
	@Test
	public void theInfoLiveMapFetchesNoMoreOnceClosed() throws Exception {
		TouristInformatorStart.startApp();
		tiservice.TIService.stop();
		ActivityController<MapInfoLive> c = Robolectric.buildActivity(MapInfoLive.class).setup();
		Screens.idle(300);
		c.pause().stop().destroy();
		System.setProperty("soap.endpoint", "http://127.0.0.1:" + tiservice.TIService.start(0) + "/soap");
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			Thread.sleep(50);
		}
		assertEquals(String.format(c.get().getString(R.string.infolive_help), ""), text(c.get(), R.id.map_help));
	}

	/** Clicks the map tile (after the subcategories arrived), opens MapGlobal and waits for its markers. */
	private static MapGlobal openGlobalMap(TouristInformator main) throws Exception {
		MainPage page = (MainPage) Host.current(main);
		Globals globals = (Globals) main.getApplicationContext();
		waitFor(() -> globals.getCategories() != null);
		page.findViewById(R.id.menu_harta).performClick();
		MapGlobal mg = Robolectric.buildActivity(MapGlobal.class, shadowOf(page).getNextStartedActivity()).setup().get();
		waitFor(() -> mg.findViewById(R.id.mapLoading).getVisibility() == View.GONE);
		return mg;
	}

	/** The longitude span the map shows at a zoom level (zoom 1: the world is 256 px wide). */
	private static int spanAtZoom(MapView mv, int zoom) {
		return (int) Math.round(Math.min(1.0, mv.getWidth() / (256.0 * (1 << (zoom - 1)))) * 360E6);
	}

	/** A tap as the user makes it: down and up just above the point, on the marker standing there. */
	private static void tap(MapView mv, GeoPoint point) {
		Point p = mv.getProjection().toPixels(point, null);
		long t = SystemClock.uptimeMillis();
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 2, 0));
		mv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 2, 0));
		idle();
	}

	/** The map's markers by title, without the untitled placeholder at 0,0. */
	private static Map<String, OverlayItem> markers(MapView mv) throws Exception {
		Map<String, OverlayItem> byTitle = new LinkedHashMap<String, OverlayItem>();
		for (OverlayItem item : items(mv.getOverlays().get(0)))
			if (item.getTitle().length() > 0)
				byTitle.put(item.getTitle(), item);
		return byTitle;
	}

	/** The items of a marker overlay (the stand-in, as the real one, keeps them to itself). */
	private static OverlayItem[] items(Object overlay) throws Exception {
		ItemizedOverlay<?> io = (ItemizedOverlay<?>) overlay;
		Method create = ItemizedOverlay.class.getDeclaredMethod("createItem", int.class);
		create.setAccessible(true);
		OverlayItem[] items = new OverlayItem[io.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = (OverlayItem) create.invoke(io, i);
		return items;
	}

	private static int iconOf(OverlayItem item) throws Exception {
		Field f = OverlayItem.class.getDeclaredField("marker");
		f.setAccessible(true);
		return shadowOf((Drawable) f.get(item)).getCreatedFromResId();
	}

	private static int subcatRow(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (name.equals(((Subcategory) lv.getAdapter().getItem(i)).getName()))
				return i;
		return -1;
	}

	private static int unitRow(ListView lv, String name) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof Unitate && name.equals(((Unitate) lv.getAdapter().getItem(i)).getUnitateName()))
				return i;
		return -1;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}
}
