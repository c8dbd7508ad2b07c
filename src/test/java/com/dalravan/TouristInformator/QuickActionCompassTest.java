/*
 * Drives the around-me list of the launched app through Robolectric and checks two things a row
 * offers: the quick-action popup opened from its image, and the arrow that the compass turns. The
 * helpers form the path each check takes: row finds the laid-out row, openQuickAction opens its
 * popup, titles or click reads or taps a track by title, and next takes the intent that the tap
 * started. The compass test injects orientation events through the shadow SensorManager. It reads
 * the arrow's angle by drawing the arrow on a canvas that records rotations.
 */
package com.dalravan.TouristInformator;

import static com.dalravan.TouristInformator.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.List;

/** The quick actions of a list row, and the compass with the rows' arrows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ro-w360dp-h640dp")
public class QuickActionCompassTest {

	/**
	 * Stops the service after every test, whether it passed or failed, so the next test begins
	 * without it.
	 */
	@After
	public void stopService() {
		tiservice.TIService.stop();
	}

	@Test
	public void rowImageOpensQuickActionsThatStartTheirIntents() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		Cazari cazari = aroundMe(main);
		View row = row(main, cazari.getListView(), "Hotel Tâmpa");

		// Each check below reopens the popup, because click asserts that tapping a track dismisses
		// it.
		assertEquals(List.of("Telefon", "E-mail", "Share", main.getString(R.string.menu_harta)), titles(openQuickAction(row)));

		// phone: a list of the unit's two numbers, a number calls it
		click(openQuickAction(row), "Telefon");
		// The phone track shows a dialog of the unit's numbers; item 1 is the second one, and the
		// call intent must carry that number.
		ShadowAlertDialog phones = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, phones.getItems().length);
		phones.clickOnItem(1);
		Intent call = next();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0722 400 100", call.getData().toString());

		click(openQuickAction(row), "E-mail");
		// E-mail and share are started through a chooser, so the real intent is read from its
		// EXTRA_INTENT.
		Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("rezervari@hoteltampa.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		click(openQuickAction(row), "Share");
		Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Hotel Tâmpa"));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://hoteltampa.example"));

		// map: MapUnitate centred on the unit, its marker there
		click(openQuickAction(row), main.getString(R.string.menu_harta));
		// The map intent is built into a real activity so that where it centres can be measured.
		MapUnitate map = Robolectric.buildActivity(MapUnitate.class, next()).setup().get();
		MapView mv = (MapView) map.findViewById(R.id.map);
		// GeoPoint takes microdegrees, so this is 45.644, 25.5925; projected, it must land on the
		// exact middle pixel of the map view.
		Point centre = mv.getProjection().toPixels(new GeoPoint(45644000, 25592500), null);
		assertEquals(new Point(mv.getWidth() / 2, mv.getHeight() / 2), centre);
		assertEquals(1, mv.getOverlays().size());
	}

	@Test
	public void quickActionOffersOnlyWhatTheUnitHas() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		// Brașov's city list also holds Cabana Postăvarul: a phone, no e-mail, no coordinates.
		main.GlobalVariable.setCityList(true);
		main.GlobalVariable.setCityID("10");
		main.getTabHost().setCurrentTab(1);
		Cazari cazari = (Cazari) Host.current(main);
		// Rows come from an AsyncTask on a real thread, so the main looper is pumped until at
		// least one unit row, footer excluded, exists.
		waitFor(() -> units(cazari.getListView()) > 0);

		View row = row(main, cazari.getListView(), "Cabana Postăvarul");
		// With no e-mail and no coordinates, the E-mail and map tracks are left out and the
		// remaining ones keep their order.
		assertEquals(List.of("Telefon", "Share"), titles(openQuickAction(row)));
		// nor has its row an arrow to turn
		RotatingImageView arrow = (RotatingImageView) row.findViewById(R.id.imgArrow);
		assertEquals(View.GONE, arrow.getVisibility());
		// A sum of 0 means draw never called Canvas.rotate, so a hidden arrow is not turned
		// either.
		assertEquals(0f, drawnAngle(arrow), 0f);
	}

	@Test
	public void compassTurnsTheRowArrowsWhileAListTabShows() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sm).addSensor(orientation);
		TouristInformator main = TouristInformatorStart.startApp();
		// The main page shown at start must leave the compass unregistered; only the list tab
		// registers it.
		assertFalse(shadowOf(sm).hasListener(main.compass));

		Cazari cazari = aroundMe(main);
		assertTrue(shadowOf(sm).hasListener(main.compass, orientation));
		turn(sm, orientation, 90f);
		// The stored direction is the negated azimuth: an event of 90 degrees gives -90.
		assertEquals(-90f, main.GlobalVariable.getDirection(), 0f);

		// the arrow turns by the bearing to its unit less the azimuth
		View row = row(main, cazari.getListView(), "Hotel Tâmpa");
		RotatingImageView arrow = (RotatingImageView) row.findViewById(R.id.imgArrow);
		Location phone = new Location("");
		phone.setLatitude(45.6427);
		phone.setLongitude(25.5887);
		// The unit's Location sits in the arrow's tag; the expected angle is the bearing from this
		// point to it plus the stored direction, here bearing minus 90.
		float bearing = phone.bearingTo((Location) arrow.getTag());
		assertEquals(bearing - 90f, drawnAngle(arrow), 0.01f);

		// a change of at most one degree is ignored
		turn(sm, orientation, 90.8f);
		assertEquals(-90f, main.GlobalVariable.getDirection(), 0f);
		// 200 differs from the kept 90 by 110, so it is taken: the direction becomes -200 and the
		// arrow turns by bearing minus 200.
		turn(sm, orientation, 200f);
		assertEquals(bearing - 200f, drawnAngle(arrow), 0.01f);

		// paused on the main page
		main.getTabHost().setCurrentTab(0);
		assertFalse(shadowOf(sm).hasListener(main.compass));
		// With the listener removed, this event reaches nobody and the direction stays at the last
		// accepted -200.
		turn(sm, orientation, 10f);
		assertEquals(-200f, main.GlobalVariable.getDirection(), 0f);
	}

	/**
	 * Sends one orientation event whose first value is the azimuth, with the other two axes at
	 * zero.
	 */
	private static void turn(SensorManager sm, Sensor orientation, float azimuth) {
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(orientation).setValues(new float[] { azimuth, 0f, 0f }).setTimestamp(1).build());
	}

	/** The rotation the arrow applies when it is drawn. */
	private static float drawnAngle(View arrow) {
		// A one-element array, so the anonymous Canvas can add to it from inside rotate.
		final float[] angle = { 0f };
		// The 40 by 40 bitmap gives the canvas real pixels to draw into; only the rotate calls are
		// read.
		Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)) {
			@Override
			public void rotate(float degrees) {
				// Sums every rotate(float) call made during draw, so turns of 30 and 60 read as
				// 90, and still lets the canvas rotate.
				angle[0] += degrees;
				super.rotate(degrees);
			}
		};
		arrow.draw(canvas);
		return angle[0];
	}

	/**
	 * Taps the around-me tile, which makes Cazari the host's current screen, then waits for its
	 * first unit rows.
	 */
	private static Cazari aroundMe(TouristInformator main) throws Exception {
		((MainPage) Host.current(main)).findViewById(R.id.menu_jurulmeu).performClick();
		Cazari cazari = (Cazari) Host.current(main);
		waitFor(() -> units(cazari.getListView()) > 0);
		return cazari;
	}

	/** Scrolls the list (which loads the next pages at its end) until the row of the named unit is laid out. */
	private static View row(Activity main, ListView lv, String name) throws Exception {
		View screen = main.getWindow().getDecorView();
		// pos steps one row at a time while rows remain. Once pos reaches the count, wait counts
		// up to 100 sleeps of 50 ms, about 5 s, for the next page to grow the count, after which
		// pos advances again. wait is never reset, so the whole search shares that one budget.
		for (int pos = 0, wait = 0; pos < lv.getCount() || wait++ < 100; pos = Math.min(pos + 1, lv.getCount())) {
			// Runs pending main-thread work, including adapter updates for pages loaded in the
			// background.
			shadowOf(Looper.getMainLooper()).idle();
			if (pos == lv.getCount())
				Thread.sleep(50);
			lv.setSelection(pos);
			// A list makes child rows only once it is measured and laid out, so each scroll is
			// followed by a full layout of the window at 1080 by 1920 px.
			screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			screen.layout(0, 0, 1080, 1920);
			for (int i = 0; i < lv.getChildCount(); i++) {
				// Unit rows keep a UnitateAdapter.UnitateView holder in their tag; the footer and
				// other children fail the instanceof check and are skipped.
				Object tag = lv.getChildAt(i).getTag();
				if (tag instanceof UnitateAdapter.UnitateView
						&& ((UnitateAdapter.UnitateView) tag)._unitate.getUnitateName().equals(name))
					return lv.getChildAt(i);
			}
		}
		// Reached when the list stopped growing within the wait budget and no row had that name.
		throw new AssertionError("no row " + name);
	}

	private static PopupWindow openQuickAction(View row) {
		row.findViewById(R.id.unitate_image).performClick();
		// Takes the latest popup the application shadow recorded, so it must be the one opened by
		// the click just before.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private static List<String> titles(PopupWindow popup) {
		ViewGroup tracks = (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tracks.getChildCount(); i++)
			titles.add(((TextView) tracks.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
		return titles;
	}

	private static void click(PopupWindow popup, String title) {
		ViewGroup tracks = (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
		// Every track with that title is clicked, not just the first, and the popup must be closed
		// afterwards.
		for (int i = 0; i < tracks.getChildCount(); i++)
			if (((TextView) tracks.getChildAt(i).findViewById(R.id.tv_title)).getText().toString().equals(title))
				tracks.getChildAt(i).performClick();
		assertFalse(popup.isShowing());
	}

	private static Intent next() {
		// Takes the oldest started-activity intent not yet read; null means the tap started
		// nothing.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}
}
