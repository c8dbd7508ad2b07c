package com.dalravan.TouristInformator;

import static com.dalravan.TouristInformator.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/** Unit details, reviews and favourites, run from the launcher. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ro")
public class UnitDetailsTest {

	/**
	 * JUnit runs this after every test, even a failing one, so the next test's startApp does not
	 * meet a server that is still running.
	 */
	@After
	public void stopService() {
		tiservice.TIService.stop();
	}

	@Test
	public void aroundMeRowOpensDetailsWithActionsAndFavouriteToggle() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		ShowUnitate su = openFromAroundMe(main, "Hotel Tâmpa");
		assertEquals(101, su.UNIT_ID);
		assertEquals("Hotel Tâmpa", text(su, R.id.unitate_name));
		assertEquals("Hotel, Brașov", text(su, R.id.subsubcat));
		assertEquals("Bd. Eroilor 9", text(su, R.id.address));
		// Caption and value sit in separate views, and joining them with one space checks both at
		// once.
		assertEquals("Locuri: 160", text(su, R.id.capacitate_caption) + " " + text(su, R.id.capacitate));
		assertEquals("Camere: 80", text(su, R.id.locuri_caption) + " " + text(su, R.id.locuri));
		assertTrue(text(su, R.id.description).startsWith("Hotel în centrul orașului"));
		assertEquals("0268 400 100,0722 400 100", text(su, R.id.telefon));
		assertEquals("rezervari@hoteltampa.example", text(su, R.id.email));
		android.widget.Gallery pictures = (android.widget.Gallery) su.findViewById(R.id.picture_gallery);
		assertEquals(3, pictures.getAdapter().getCount());
		// Position 1 of the 3 pictures is requested with a null convertView both times, so any
		// reuse has to come from the adapter itself.
		View picture = pictures.getAdapter().getView(1, null, pictures);
		assertSame(picture, pictures.getAdapter().getView(1, null, pictures)); // scrolling back: no new view, no new download
		assertEquals(View.VISIBLE, su.findViewById(R.id.recomandat_panel).getVisibility());
		assertEquals(su.getString(R.string.avem_cazare), text(su, R.id.cazare_libere));
		// The kitchen type is hidden here and shown for the gastronomy unit 131 in a later test.
		assertEquals(View.GONE, su.findViewById(R.id.gastrotype).getVisibility());

		// Phone: two numbers give a list; an item dials it.
		su.findViewById(R.id.btnPhone).performClick();
		// The phone text holds two comma-separated numbers, so the button opens a list dialog, and
		// item 1 is the second number.
		AlertDialog phones = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, phones.getListView().getAdapter().getCount());
		assertEquals("0722 400 100", phones.getListView().getAdapter().getItem(1).toString());
		shadowOf(phones).clickOnItem(1);
		// The call intent is started by the detail activity itself, so its shadow records it.
		Intent call = shadowOf((Activity) su).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0722 400 100", call.getData().toString());

		su.findViewById(R.id.btnMail).performClick();
		// Mail and share go through a chooser, so chosen unwraps the intent inside it before its
		// extras are read.
		Intent mail = chosen(su);
		assertEquals("rezervari@hoteltampa.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Hotel Tâmpa"));

		su.findViewById(R.id.btnShare).performClick();
		Intent share = chosen(su);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://hoteltampa.example"));

		su.findViewById(R.id.btnMap).performClick();
		Intent map = shadowOf((Activity) su).getNextStartedActivity();
		assertEquals(MapUnitate.class.getName(), map.getComponent().getClassName());
		// Coordinates travel as double extras, and the 1e-9 delta allows only rounding noise.
		assertEquals(45.6440, map.getDoubleExtra("LATITUDE", 0), 1e-9);
		assertEquals(25.5925, map.getDoubleExtra("LONGITUDE", 0), 1e-9);
		assertEquals("Hotel Tâmpa", map.getStringExtra("UNITNAME"));

		su.findViewById(R.id.btnMaiMulte).performClick();
		Intent more = shadowOf((Activity) su).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("http://hoteltampa.example", more.getDataString());

		// Favourite: adds, then removes, kept in preferences.
		Globals globals = (Globals) su.getApplicationContext();
		View fav = su.findViewById(R.id.btnFavorit);
		// Favourites are kept as a comma-separated string that starts with 0: adding 101 gives
		// 0,101, and removing it leaves 0.
		fav.performClick();
		assertEquals("0,101", globals.getTextFavorits());
		// The background resource shows the next action: the remove icon while the unit is a
		// favourite, the add icon otherwise.
		assertEquals(R.drawable.h_favorit_remove, shadowOf(fav.getBackground()).getCreatedFromResId());
		fav.performClick();
		assertEquals("0", globals.getTextFavorits());
		assertEquals(R.drawable.h_favorit_add, shadowOf(fav.getBackground()).getCreatedFromResId());
	}

	@Test
	public void reviewsTabListsCommentsWithPhotosThatOpenTheGallery() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		ShowUnitate su = openFromAroundMe(main, "Hotel Tâmpa");
		TextView caption = (TextView) su.getTabWidget().getChildAt(1).findViewById(R.id.tab_label);
		// The tab label carries the review count in parentheses, here 2.
		assertEquals(su.getString(R.string.tab_reviews) + " (2)", caption.getText().toString());

		su.getTabHost().setCurrentTab(1);
		final ListView reviews = (ListView) su.findViewById(R.id.reviewList);
		// Reviews load asynchronously once the tab is shown, so the test polls the adapter count
		// instead of asserting at once.
		waitFor(() -> reviews.getAdapter().getCount() == 2);
		assertEquals(View.INVISIBLE, su.findViewById(R.id.no_review).getVisibility());
		// Newest first: Mark Taylor's comment, then Ioana Pop's with two photos.
		View first = reviews.getAdapter().getView(1, null, reviews);
		assertEquals("Ioana Pop", text(first, R.id.edName));
		assertEquals("2012-06-14", text(first, R.id.edDate));
		assertEquals("Brașov, România", text(first, R.id.edLocation));
		assertEquals("Camere curate, personal amabil.", text(first, R.id.edPositive));
		// An empty negative section is hidden rather than left blank.
		assertEquals(View.GONE, first.findViewById(R.id.negative_container).getVisibility());
		// The star image is checked by the resource it was created from, here the five-star
		// drawable.
		assertEquals(R.drawable.star5, shadowOf(((ImageView) first.findViewById(R.id.imgStars)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, first.findViewById(R.id.image_container).getVisibility());
		View second = reviews.getAdapter().getView(0, null, reviews);
		assertEquals("Breakfast could be better.", text(second, R.id.edNegative));
		assertEquals(View.GONE, second.findViewById(R.id.image_container).getVisibility());

		first.findViewById(R.id.image_container).performClick();
		Intent gallery = shadowOf((Activity) su).getNextStartedActivity();
		assertEquals(fullscreenGallery.class.getName(), gallery.getComponent().getClassName());
		// The image list arrives as one string joined by vertical bars, and the split uses an
		// escaped pipe because split takes a regex.
		assertEquals(2, gallery.getStringExtra("images").split("\\|").length);

		// Paging back and forth keeps one picture per page.
		fullscreenGallery full = Robolectric.buildActivity(fullscreenGallery.class, gallery).setup().get();
		MyGallery pages = (MyGallery) full.findViewById(R.id.picture_gallery);
		GalleryImageAdapter pager = (GalleryImageAdapter) pages.getAdapter();
		for (int i = 0; i < 4; i++)
			pager.getView(i % 2, null, pages);
		// Four calls alternate between positions 0 and 1, so a cache of 2 entries means one view
		// is kept per position rather than one per call.
		assertEquals(2, pager.views.size());
	}

	@Test
	public void favouritesTileListsFavouritesAndRefreshesOnceAfterAToggle() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		MainPage page = (MainPage) Host.current(main);
		((Globals) main.getApplicationContext()).setFavorits(new String[] { "0", "101", "131" });
		page.findViewById(R.id.menu_favoritelemele).performClick();
		ActivityController<Favorite> fc = Robolectric.buildActivity(Favorite.class,
				shadowOf(page).getNextStartedActivity()).setup();
		final Favorite favs = fc.get();
		// Three favourite entries give two rows, so the leading 0 adds no row of its own.
		waitFor(() -> favs.getListView().getAdapter().getCount() == 2);
		assertEquals(View.GONE, favs.findViewById(R.id.niciointrebare).getVisibility());
		assertTrue(rowOf(favs.getListView(), "Hotel Tâmpa") >= 0 && rowOf(favs.getListView(), "Restaurant Cerbul") >= 0);

		// Open the hotel, remove it from the favourites, come back: one refresh.
		ListView lv = favs.getListView();
		int row = rowOf(lv, "Hotel Tâmpa");
		// performItemClick needs a view, so the adapter's own row view is used, with the row index
		// as both position and id.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		ShowUnitate su = open(shadowOf(favs).getNextStartedActivity());
		View fav = su.findViewById(R.id.btnFavorit);
		assertEquals(R.drawable.h_favorit_remove, shadowOf(fav.getBackground()).getCreatedFromResId());
		fav.performClick();
		su.findViewById(R.id.btnBack).performClick();
		// Back finishes the detail screen, and the pause and resume of Favorite then stand for
		// returning to it.
		assertTrue(su.isFinishing());
		fc.pause().resume();
		// The first resume after a toggle shows the refresh toast and reloads the list, which
		// drops the removed hotel and leaves one row.
		assertEquals(favs.getString(R.string.actualizare), ShadowToast.getTextOfLatestToast());
		waitFor(() -> favs.getListView().getAdapter().getCount() == 1);
		ShadowToast.reset();
		fc.pause().resume();
		// After the toasts are reset, a second resume with nothing changed must not refresh again.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void favouritesWithNoneShowTheEmptyPanel() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		MainPage page = (MainPage) Host.current(main);
		page.findViewById(R.id.menu_favoritelemele).performClick();
		final Favorite favs = Robolectric.buildActivity(Favorite.class, shadowOf(page).getNextStartedActivity())
				.setup().get();
		// With no favourites there is no row count to wait for, so the test waits for the spinner
		// to turn invisible instead.
		waitFor(() -> favs.findViewById(R.id.loading_progress).getVisibility() == View.INVISIBLE);
		assertEquals(0, favs.getListView().getAdapter().getCount());
		assertEquals(View.VISIBLE, favs.findViewById(R.id.niciointrebare).getVisibility());
	}

	/** Seven days with closed days named and the kitchen type (gastronomy); no comments give the "no review" panel. */
	@Test
	public void openingHoursNameClosedDaysAndAUnitWithoutCommentsShowsNoReview() throws Exception {
		// Only the service and the device location that startApp sets up are needed here, not the
		// activity it returns.
		TouristInformatorStart.startApp();
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ShowUnitate.class);
		intent.putExtra("UNITATE_ID", 131);
		// A unit can be opened directly by its id and category extras, without going through any
		// list.
		intent.putExtra("CATEGORY_ID", 2);
		ShowUnitate su = open(intent);
		String closed = su.getString(R.string.inchis);
		// Each day's line ends with CRLF, including the last one, and the first day is closed and
		// shows the inchis string.
		assertEquals(closed + "\r\n" + "12:00-23:00\r\n12:00-23:00\r\n12:00-23:00\r\n12:00-23:00\r\n12:00-24:00\r\n12:00-24:00\r\n",
				text(su, R.id.program_lucru));
		assertEquals("Bucătărie tradițională românească", text(su, R.id.gastrotype));
		// Capacity is hidden for this gastronomy unit.
		assertEquals(View.GONE, su.findViewById(R.id.capacitate).getVisibility());

		// Cabana Postăvarul (no coordinates, no opening hours, no comments).
		intent.putExtra("UNITATE_ID", 103);
		intent.putExtra("CATEGORY_ID", 1);
		final ShowUnitate cabana = open(intent);
		// Without coordinates the map button is hidden.
		assertEquals(View.GONE, cabana.findViewById(R.id.btnMap).getVisibility());
		assertEquals(View.GONE, cabana.findViewById(R.id.program_lucru_caption).getVisibility());
		assertEquals(View.GONE, cabana.findViewById(R.id.cazare_libere).getVisibility());
		cabana.getTabHost().setCurrentTab(1);
		// The no-review panel appears only after the reviews finish loading, so the test polls for
		// it.
		waitFor(() -> cabana.findViewById(R.id.no_review).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) cabana.findViewById(R.id.reviewList)).getAdapter().getCount());
	}

	/** Clicks the around-me tile, waits for the unit's row in Cazari, clicks it and opens the ShowUnitate it starts. */
	private static ShowUnitate openFromAroundMe(TouristInformator main, String name) throws Exception {
		MainPage page = (MainPage) Host.current(main);
		page.findViewById(R.id.menu_jurulmeu).performClick();
		// The cast relies on the around-me click having switched the launcher to tab 1, which the
		// next assertion confirms.
		final Cazari cazari = (Cazari) Host.current(main);
		assertEquals(1, main.getTabHost().getCurrentTab());
		final ListView lv = cazari.getListView();
		// Rows arrive from the service asynchronously, so the test polls until the named unit
		// appears.
		waitFor(() -> rowOf(lv, name) >= 0);
		int row = rowOf(lv, name);
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		// The row click only records the ShowUnitate intent, and open builds the activity from it.
		return open(shadowOf(cazari).getNextStartedActivity());
	}

	private static ShowUnitate open(Intent intent) throws Exception {
		// Only create runs at first, so that Host.showIndicators can act on the new activity
		// before start, postCreate and resume. Calling setup would run all of these steps without
		// that pause.
		ActivityController<ShowUnitate> c = Robolectric.buildActivity(ShowUnitate.class, intent).create();
		Host.showIndicators(c.get());
		c.start().postCreate(null).resume().visible();
		final ShowUnitate su = c.get();
		// The screen counts as loaded once its loading spinner turns invisible.
		waitFor(() -> su.findViewById(R.id.loading_progress).getVisibility() == View.INVISIBLE);
		return su;
	}

	private static int rowOf(ListView lv, String name) {
		// Items that are not Unitate are skipped, and names compare without regard to case. The
		// result -1 means not found yet, which waitFor callers keep retrying.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof Unitate && name.equalsIgnoreCase(((Unitate) lv.getAdapter().getItem(i)).getUnitateName()))
				return i;
		return -1;
	}

	/** The intent inside the chooser the activity started last. */
	private static Intent chosen(Activity a) {
		// Mail and share start ACTION_CHOOSER, whose EXTRA_INTENT holds the real intent, and the
		// assertion fails at once if some other activity was started.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

}
