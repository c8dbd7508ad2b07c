/*
 * Covers the screens reached from the main page and its toolbar: Settings, the quick search,
 * About, the app's own PopupWindow activity, and RecommendedCitiesFetcher. The settings test
 * stores a language and a perimeter, then starts a new launcher to see both applied to the
 * around-me list. Search is checked in two halves. The toolbar button is checked against
 * RecordingSearchManager, which records the startSearch call, and QuickSearch is then built
 * straight from an ACTION_SEARCH intent, as the framework would deliver it. Every test starts the
 * app, and @After stops the service.
 */
package com.dalravan.TouristInformator;

import static com.dalravan.TouristInformator.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/**
 * Uses Romanian resources throughout, and SearchManager is replaced by RecordingSearchManager so
 * that the toolbar's search only records its arguments.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ro", shadows = SettingsSearchAboutTest.RecordingSearchManager.class)
public class SettingsSearchAboutTest {

	@After
	public void stopService() {
		tiservice.TIService.stop();
	}

	@Test
	public void settingsChooseEnglishAndSmallerPerimeter() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		MainPage page = (MainPage) Host.current(main);
		page.findViewById(R.id.menu_settings).performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
		Settings settings = Robolectric.buildActivity(Settings.class, intent).setup().get();
		ListView list = settings.getListView();
		layOut(list);
		// The second visible text of the first row is the language summary, which starts on the
		// default, the phone's own language.
		assertEquals("Limba aleas\u0103: Implicit (limba telefonului)", texts(list.getChildAt(0)).get(1));

		// The language row opens the list; choosing English closes it and the summary names it.
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		// The summary checked below confirms that item 2 of the language list is English.
		shadowOf(choose).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(choose.isShowing());
		// The list is laid out again so that the first row is rebuilt with the new summary.
		layOut(list);
		assertEquals("Limba aleas\u0103: English", texts(list.getChildAt(0)).get(1));

		// The perimeter seek bar: 1 km.
		SeekBar bar = (SeekBar) ((ViewGroup) list.getChildAt(1).findViewById(R.id.seekBarPrefBarContainer)).getChildAt(0);
		bar.setProgress(0);
		// Progress 0 shows 1 and is stored as perimetru 1, so the bar's lowest step is 1 km.
		assertEquals("1", ((TextView) list.getChildAt(1).findViewById(R.id.seekBarPrefValue)).getText().toString());
		SharedPreferences kept = settings.getSharedPreferences("TISETTINGS", Context.MODE_PRIVATE);
		// Both choices are already in the TISETTINGS preferences, with English stored as the code
		// en.
		assertEquals("en", kept.getString("language", null));
		assertEquals(1, kept.getInt("perimetru", 0));

		// Reopened: English texts; "around me" asks in English within 1 km.
		TouristInformator again = Robolectric.buildActivity(TouristInformator.class).setup().get();
		Host.install(again);
		shadowOf(Looper.getMainLooper()).idle();
		MainPage page2 = (MainPage) Host.current(again);
		assertTrue(texts(page2.findViewById(R.id.menu_settings)).contains("Settings"));
		page2.findViewById(R.id.menu_jurulmeu).performClick();
		final Cazari cazari = (Cazari) Host.current(again);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends when the around-me list hides its spinner, whether or not any rows
				// came.
				return cazari.findViewById(R.id.loading_progress).getVisibility() != View.VISIBLE;
			}
		});
		ListView units = cazari.getListView();
		layOut(units);
		List<String> shown = new ArrayList<String>();
		// Collects every visible text of every laid-out row.
		for (int i = 0; i < units.getChildCount(); i++)
			shown.addAll(texts(units.getChildAt(i)));
		assertTrue(shown.toString(), shown.contains("Pensiunea \u0218chei"));
		// The category appears in English and not in Romanian.
		assertTrue(shown.toString(), shown.contains("Guesthouse, Bra\u0219ov"));
		assertFalse(shown.toString(), shown.contains("Pensiune, Bra\u0219ov"));
		for (String text : shown)
			if (text.endsWith(" km"))
				assertTrue(text, Double.parseDouble(text.replace(" km", "")) <= 1.0);
		// Fewer than 20 units come back for the 1 km perimeter.
		assertTrue(units.getAdapter().getCount() < 20);
	}

	@Test
	public void quickSearchFromTheToolbarListsMatchesAndOpensOne() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		main.findViewById(R.id.btnSearch).performClick();
		// The toolbar search names the launcher as the launching activity and starts with an empty
		// query.
		assertEquals(new ComponentName(main, TouristInformator.class), RecordingSearchManager.launchedBy);
		assertEquals("", RecordingSearchManager.initialQuery);
		// The app's searchable activity, to which the search framework delivers the query.
		Bundle meta = main.getPackageManager().getApplicationInfo(main.getPackageName(),
				android.content.pm.PackageManager.GET_META_DATA).metaData;
		assertEquals(".QuickSearch", meta.getString("android.app.default_searchable"));

		QuickSearch search = search("pensiunea");
		// Two matches give the plural title.
		assertEquals("Am g\u0103sit 2 obiective", title(search));
		ListView list = search.getListView();
		layOut(list);
		assertEquals(2, list.getAdapter().getCount());
		// A row's visible texts are the name, the category with its city, and the distance.
		assertEquals("[Pensiunea \u0218chei, Pensiune, Bra\u0219ov, 597 m]", texts(list.getChildAt(0)).toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(ShowUnitate.class.getName(), open.getComponent().getClassName());
		// Opening a match passes its unit id and category id to ShowUnitate.
		assertEquals(102, open.getIntExtra("UNITATE_ID", 0));
		assertEquals(1, open.getIntExtra("CATEGORY_ID", 0));
	}

	@Test
	public void quickSearchTitleIsSingularForOneAndShowsZeroForNoMatch() throws Exception {
		TouristInformatorStart.startApp();
		assertEquals("Am g\u0103sit 1 obiectiv", title(search("cerbul")));
		QuickSearch none = search("zzz");
		// Zero matches use the singular word with 0 and leave the list empty.
		assertEquals("Am g\u0103sit 0 obiectiv", title(none));
		assertEquals(0, none.getListView().getAdapter().getCount());
	}

	/** A search the service cannot answer ends, and its title says so. */
	@Test
	public void quickSearchThatFailsSaysSo() throws Exception {
		TouristInformatorStart.startApp();
		tiservice.TIService.stop();
		// With the service stopped, the search still ends, and the title becomes the connection
		// error.
		assertEquals("Conexiune la internet intrerupt\u0103. \u00cencearc\u0103 din nou", title(search("cerbul")));
	}

	@Test
	public void aboutFromTheMainPageToolbar() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		main.findViewById(R.id.btnAbout).performClick();
		Intent intent = shadowOf((android.app.Activity) main).getNextStartedActivity();
		assertEquals(About.class.getName(), intent.getComponent().getClassName());
		About about = Robolectric.buildActivity(About.class, intent).setup().get();
		// The About screen's visible texts include the app's name.
		assertTrue(texts(about.getWindow().getDecorView()).contains("Tourist Informator"));
	}

	@Test
	public void popupWindowShowsPopupContent() throws Exception {
		TouristInformatorStart.startApp();
		// This PopupWindow is the app's activity of that name in this package, not the
		// android.widget class.
		PopupWindow popup = Robolectric.buildActivity(PopupWindow.class).setup().get();
		assertEquals("Cont", ((TextView) popup.findViewById(R.id.textLogin_popup_title)).getText().toString());
		assertNotNull(popup.findViewById(R.id.btnPLogin));
	}

	@Test
	public void recommendedCitiesOfACountry() throws Exception {
		TouristInformatorStart.startApp();
		List<City> cities = new RecommendedCitiesFetcher("HU", "ro", RuntimeEnvironment.getApplication()).Fetch();
		assertEquals(1, cities.size());
		// The fetcher returns City objects with id, name and coordinates; a country with no
		// recommended city gives an empty list, not null.
		assertEquals(Integer.valueOf(20), cities.get(0).getCityID());
		assertEquals("Cluj-Napoca", cities.get(0).getCityName());
		assertEquals(46.7712, cities.get(0).getLatitude(), 1e-9);
		assertEquals(23.6236, cities.get(0).getLongitude(), 1e-9);
		assertTrue(new RecommendedCitiesFetcher("FR", "ro", RuntimeEnvironment.getApplication()).Fetch().isEmpty());
	}

	/** The query as the search framework delivers it; waits for the results. */
	private static QuickSearch search(String query) throws Exception {
		// The query is put under SearchManager.QUERY in an ACTION_SEARCH intent, the form in which
		// the framework delivers it.
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
		final QuickSearch search = Robolectric.buildActivity(QuickSearch.class, intent).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A hidden loading_progress marks the end of the search, whether it found rows,
				// found none or failed.
				return search.findViewById(R.id.loading_progress).getVisibility() == View.INVISIBLE;
			}
		});
		return search;
	}

	private static String title(QuickSearch search) {
		return ((TextView) search.findViewById(R.id.search_title)).getText().toString();
	}

	/** Records the search the app asks for; the host shows no search dialog. */
	@Implements(SearchManager.class)
	public static class RecordingSearchManager {
		/**
		 * Static, so the test can read them after the app's call; each startSearch overwrites
		 * both.
		 */
		static ComponentName launchedBy;
		static String initialQuery;

		@Implementation
		protected void startSearch(String query, boolean selectInitialQuery, ComponentName launchActivity,
				Bundle appSearchData, boolean globalSearch) {
			// Takes the place of the real startSearch, so no search UI appears.
			launchedBy = launchActivity;
			initialQuery = query;
		}
	}
}
