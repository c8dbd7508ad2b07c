/*
 * Robolectric tests, run with Romanian resources and native graphics so that views draw real
 * pixels, that go through the add-unit wizard. add_step_1 picks a category; add_step_2 takes the
 * kind, city, name, address and photo; add_step_3 the position on a map; add_step_4 the opening
 * hours; add_verification shows a summary and sends. Each screen is built from the intent that the
 * previous one started, taken with next, and the unit being built is held in the Globals
 * application across them. Helpers wait for the service's answers, pick cities and photos, and
 * read colours out of drawn views to check the tinting and the map mode.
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
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dalravan.TouristInformator.add.NewUnitate;
import com.dalravan.TouristInformator.add.SendUnitFetcher;
import com.dalravan.TouristInformator.add.add_step_1;
import com.dalravan.TouristInformator.add.add_step_2;
import com.dalravan.TouristInformator.add.add_step_3;
import com.dalravan.TouristInformator.add.add_step_4;
import com.dalravan.TouristInformator.add.add_verification;
import com.dalravan.TouristInformator.login.Login;
import com.google.android.maps.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Adding a unit through the four-step wizard, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ro")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddUnitTest {

	/**
	 * Stops the service after every test. Unlike in AccountTest, nothing catches a failure here,
	 * since no test in this class stops the service first.
	 */
	@After
	public void stopService() {
		tiservice.TIService.stop();
	}

	/**
	 * Follows the whole path for a guest: gastronomy, the required fields checked one at a time, a
	 * photo replaced, the position taken from "my location", Monday's hours copied, a login asked
	 * for at send, and then the new unit found by quick search.
	 */
	@Test
	public void guestAddsARestaurantLogsInAndSendsIt() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		main.findViewById(R.id.btnAddUnit).performClick();
		add_step_1 step1 = Robolectric.buildActivity(add_step_1.class, next()).setup().get();
		step1.findViewById(R.id.addGastronomie).performClick();
		add_step_2 step2 = openStep2(step1);

		// Filled from the service: the gastronomy subsubcategories; places shown, rooms and stars hidden.
		Spinner kinds = (Spinner) step2.findViewById(R.id.spinnerSubSubCat);
		// The spinner's items are Subcategory objects; their names, in adapter order, must match
		// what the service sent.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < kinds.getAdapter().getCount(); i++)
			names.add(((Subcategory) kinds.getAdapter().getItem(i)).getName());
		assertEquals("[Restaurant, Cafenea, Pizzerie]", names.toString());
		assertEquals(View.VISIBLE, step2.findViewById(R.id.edLocuri).getVisibility());
		assertEquals(View.GONE, step2.findViewById(R.id.edCamere).getVisibility());
		assertEquals(View.GONE, step2.findViewById(R.id.spinnerClassification).getVisibility());

		// Next without a city, then without a name, then without an address: that field is tinted, the step stays.
		Button nextButton = (Button) step2.findViewById(R.id.btnNext);
		// Each Next checks the required fields in the order city, name, address and stops at the
		// first empty one, so filling a field moves the tint to the next one.
		nextButton.performClick();
		assertTinted(step2, R.id.edLocation);
		chooseCity(step2, "cluj", "Cluj-Napoca");
		nextButton.performClick();
		assertTinted(step2, R.id.edUnitName);
		type(step2, R.id.edUnitName, "Bistro Test");
		nextButton.performClick();
		assertTinted(step2, R.id.edAdresa);
		type(step2, R.id.edAdresa, "Str. Memorandumului 5");
		type(step2, R.id.edLocuri, "40");
		type(step2, R.id.edTelefon, "0264 111 222");
		// Index 1 picks the second kind, which the summary later shows as the unit's type.
		kinds.setSelection(1);

		// A photo from the gallery, removed, then another one.
		Button photo = (Button) step2.findViewById(R.id.btnAddImage);
		// After a gallery pick the button switches to removal; a second click removes the photo,
		// hides the image and sets the unit's image path to "".
		pickPhoto(step2, "galerie1.jpg");
		assertEquals(View.VISIBLE, step2.findViewById(R.id.unit_image).getVisibility());
		assertEquals("Șterge fotografia", photo.getText().toString());
		photo.performClick();
		assertEquals(View.GONE, step2.findViewById(R.id.unit_image).getVisibility());
		assertEquals("Adaugă fotografie", photo.getText().toString());
		assertEquals("", globals().getAddedUnitate().getUnitImage());
		pickPhoto(step2, "galerie2.jpg");
		assertEquals(View.VISIBLE, step2.findViewById(R.id.unit_image).getVisibility());

		// Step 3: the map at Cluj-Napoca; "my location" moves marker and coordinates to Brașov; satellite toggles.
		nextButton.performClick();
		add_step_3 step3 = Robolectric.buildActivity(add_step_3.class, next(step2)).setup().get();
		MapView map = (MapView) step3.findViewById(R.id.map);
		// Step 3 opens centred on the chosen city, and the latitude field shows the same value to
		// four decimals.
		assertCentre(map, 46.7712, 23.6236);
		assertEquals("46.7712", text(step3, R.id.edLatitude));
		// The count is still one after the move, so the marker is moved rather than a second one
		// added.
		assertEquals(1, map.getOverlays().size());
		step3.findViewById(R.id.btnMyLocation).performClick();
		assertCentre(map, 45.6427, 25.5887);
		assertEquals("45.6427", text(step3, R.id.edLatitude));
		assertEquals("25.5887", text(step3, R.id.edLongitude));
		assertEquals(1, map.getOverlays().size());
		// The corner pixel changes with the first toggle and returns to its first value after the
		// second.
		int plain = corner(map);
		step3.findViewById(R.id.mapMode).performClick();
		int satellite = corner(map);
		assertTrue(plain != satellite);
		step3.findViewById(R.id.mapMode).performClick();
		assertEquals(plain, corner(map));

		// Step 4: Monday's hours copied to Tuesday.
		step3.findViewById(R.id.btnNext).performClick();
		add_step_4 step4 = Robolectric.buildActivity(add_step_4.class, next(step3)).setup().get();
		// Row 1 is Monday; copy2 copies its two times into row 2.
		type(step4, R.id.time_1_1, "10:00");
		type(step4, R.id.time_1_2, "22:00");
		step4.findViewById(R.id.copy2).performClick();
		assertEquals("10:00", text(step4, R.id.time_2_1));
		assertEquals("22:00", text(step4, R.id.time_2_2));
		step4.findViewById(R.id.btnNext).performClick();
		add_verification check = Robolectric.buildActivity(add_verification.class, next(step4)).setup().get();

		// The summary.
		assertEquals("Bistro Test", text(check, R.id.unitName));
		// The type line joins the chosen kind and the city.
		assertEquals("Cafenea, Cluj-Napoca", text(check, R.id.unitType));
		assertEquals("Str. Memorandumului 5", text(check, R.id.unitAddress));
		assertEquals("Locuri: 40", text(check, R.id.unitTotalLocuri));
		// The room count is hidden for gastronomy, as the rooms field was in step 2.
		assertEquals(View.GONE, check.findViewById(R.id.unitTotalCamere).getVisibility());
		assertEquals("Telefon: 0264 111 222", text(check, R.id.unitTelefon));

		// A guest is asked to log in; logged in, "send" stores the unit and the wizard closes.
		check.findViewById(R.id.btnNext).performClick();
		// The first send only asks for a login. The positive button starts Login for a result, and
		// its intent is taken from the summary screen's own queue.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Trebuie să fiți autentificat pentru a continua.", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Login login = Robolectric.buildActivity(Login.class, shadowOf(check).getNextStartedActivityForResult().intent).setup().get();
		type(login, R.id.edUserEmail, "ioana@example.com");
		type(login, R.id.edPassword, "parola123");
		login.findViewById(R.id.login).performClick();
		waitFor(() -> login.isFinishing());
		// Now logged in, send waits past the progress dialog for the service's answer.
		AlertDialog done = send(check);
		assertEquals("Unitatea a fost trimisă. Va apărea după verificare.", shadowOf(done).getMessage().toString());
		done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the answer finishes every wizard screen, from the summary back to step 1.
		for (Activity step : new Activity[] { check, step4, step3, step2, step1 })
			assertTrue(step.isFinishing());

		// Searchable at once: the new unit, at the phone's position.
		Intent query = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "bistro");
		QuickSearch search = Robolectric.buildActivity(QuickSearch.class, query).setup().get();
		// The search is done once its progress indicator turns invisible; the list is then laid
		// out so that its child views exist and can be read.
		waitFor(() -> search.findViewById(R.id.loading_progress).getVisibility() == View.INVISIBLE);
		ListView list = search.getListView();
		layOut(list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("[Bistro Test, Cafenea, Cluj-Napoca, 0 m]", texts(list.getChildAt(0)).toString());
	}

	/**
	 * The kept login is written to TIPrefs before startup, so the app starts logged in with a
	 * token the service refuses.
	 */
	@Test
	public void accommodationSkipsTheHoursAndARefusedTokenShowsTheError() throws Exception {
		// A login kept from earlier whose token the service no longer knows.
		RuntimeEnvironment.getApplication().getSharedPreferences("TIPrefs", 0).edit().putString("USERID", "1")
				.putString("USERTOKEN", "expirat").putString("USEREMAIL", "ioana@example.com").commit();
		TouristInformator main = TouristInformatorStart.startApp();
		main.findViewById(R.id.btnAddUnit).performClick();
		add_step_1 step1 = Robolectric.buildActivity(add_step_1.class, next()).setup().get();
		step1.findViewById(R.id.addCazare).performClick();
		add_step_2 step2 = openStep2(step1);
		// The typed text has no diacritics, yet the single suggestion must be the city's full
		// name.
		chooseCity(step2, "rasn", "Râșnov");
		type(step2, R.id.edUnitName, "Pensiunea Test");
		type(step2, R.id.edAdresa, "Str. Cetății 1");
		type(step2, R.id.edCamere, "6");
		((Spinner) step2.findViewById(R.id.spinnerClassification)).setSelection(8); // 3 margarete
		step2.findViewById(R.id.btnNext).performClick();
		add_step_3 step3 = Robolectric.buildActivity(add_step_3.class, next(step2)).setup().get();
		assertEquals("45.5925", text(step3, R.id.edLatitude));
		step3.findViewById(R.id.btnNext).performClick();
		// For accommodation, Next on step 3 goes straight to the summary and skips the hours step.
		Intent after = next(step3);
		assertEquals(add_verification.class.getName(), after.getComponent().getClassName());
		add_verification check = Robolectric.buildActivity(add_verification.class, after).setup().get();
		// For accommodation the type line adds the classification.
		assertEquals("Hotel, Râșnov, 3 margarete", text(check, R.id.unitType));
		assertEquals("Camere: 6", text(check, R.id.unitTotalCamere));

		// The refused token comes back as an error dialog containing the service's message.
		// Dismissing it leaves the summary open, so the send can be tried again.
		AlertDialog error = send(check);
		assertTrue(shadowOf(error).getMessage().toString().contains("Utilizator neautentificat"));
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(error.isShowing());
		assertFalse(check.isFinishing());
	}

	/**
	 * A camera photo must still reach the unit when step 2 is destroyed and recreated between
	 * starting the camera and getting its result.
	 */
	@Test
	public void aCameraPhotoArrivesAfterStep2WasRecreatedWhileTheCameraWasOpen() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		main.findViewById(R.id.btnAddUnit).performClick();
		add_step_1 step1 = Robolectric.buildActivity(add_step_1.class, next()).setup().get();
		step1.findViewById(R.id.addGastronomie).performClick();
		ActivityController<add_step_2> controller = Robolectric.buildActivity(add_step_2.class, next(step1)).setup();
		// An adapter on the kinds spinner shows that the service's answer has been handled before
		// the photo button is used.
		waitFor(() -> ((Spinner) controller.get().findViewById(R.id.spinnerSubSubCat)).getAdapter() != null);
		controller.get().findViewById(R.id.btnAddImage).performClick();
		// Item 0 is the camera; the target file's Uri is read from EXTRA_OUTPUT of the intent it
		// started.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
		Uri target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		controller.recreate(); // the device turns while the camera is open
		// The file is written only after the recreation, as a camera app would write it, and the
		// result carries no data. The new instance can therefore know the path only from the
		// earlier request.
		jpeg(new File(target.getPath()));
		shadowOf(controller.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		assertEquals(target.getPath(), globals().getAddedUnitate().getUnitImage());
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.unit_image).getVisibility());
	}

	/** A photo that can no longer be read goes as none, and a send that failed can be sent again. */
	@Test
	public void anUnreadablePhotoIsSentAsNoneAndASendAgainAfterAFailureSucceeds() throws Exception {
		// The unit is built directly. The kind ID uses the "subcatId-subsubcatId" form, and the
		// photo path names a file in the cache that is never written.
		NewUnitate nu = new NewUnitate();
		nu.setCategory(2);
		nu.setSubSubCat(new Subcategory());
		nu.getSubSubCat().setID("2-74");
		nu.setCity(new City());
		nu.getCity().setCityID(20);
		nu.setUnitateName("Bistro Nou");
		nu.setLatitude(46.77);
		nu.setLongitude(23.59);
		nu.setUnitImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "sters.jpg").getPath());
		SendUnitFetcher fetcher = new SendUnitFetcher("ro", "token-ioana", nu);
		// Nothing listens on port 1 of localhost, so the first sendUnit returns false and sets the
		// connection message.
		System.setProperty("soap.endpoint", "http://127.0.0.1:1/soap"); // no service there
		assertFalse(fetcher.sendUnit());
		assertEquals("Conexiune la internet întreruptă. Încearcă din nou", fetcher.getErrorMessage());
		// The port returned by start(0) goes into the endpoint. The same fetcher then sends
		// successfully, which shows that a failed send leaves it usable.
		System.setProperty("soap.endpoint", "http://127.0.0.1:" + tiservice.TIService.start(0) + "/soap");
		assertTrue(fetcher.sendUnit());
	}

	// ---------------------------------------------------------------- helpers

	private static Globals globals() {
		// The application object is the Globals that holds the unit being added.
		return (Globals) RuntimeEnvironment.getApplication();
	}

	/** Opens step 2 and waits until the subsubcategories and cities have come. */
	private static add_step_2 openStep2(Activity step1) throws Exception {
		// An adapter on the kinds spinner is the sign that the service has answered. The city
		// field's suggestions adapter must also be set by then.
		ActivityController<add_step_2> controller = Robolectric.buildActivity(add_step_2.class, next(step1)).setup();
		add_step_2 step2 = controller.get();
		Spinner kinds = (Spinner) step2.findViewById(R.id.spinnerSubSubCat);
		waitFor(() -> kinds.getAdapter() != null);
		// The progress dialog has closed: as Android does, the host gives the window its focus back.
		controller.windowFocusChanged(true);
		assertNotNull(((AutoCompleteTextView) step2.findViewById(R.id.edLocation)).getAdapter());
		return step2;
	}

	/** Types part of a city's name and picks the suggestion. */
	private static void chooseCity(add_step_2 step2, String typed, String city) throws Exception {
		// The field is focused first, because an AutoCompleteTextView shows its drop-down only
		// while it has focus. The popup's list is then found and laid out; exactly one suggestion
		// must appear, and clicking it puts the full name into the field.
		AutoCompleteTextView where = (AutoCompleteTextView) step2.findViewById(R.id.edLocation);
		where.requestFocus();
		where.setText(typed);
		waitFor(() -> where.isPopupShowing());
		ListView suggestions = listIn(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		layOut(suggestions);
		assertEquals("[" + city + "]", texts(suggestions).toString());
		suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
		assertEquals(city, where.getText().toString());
	}

	/** The first ListView under v (the suggestions popup's list). */
	private static ListView listIn(View v) {
		// Searches depth first, children in order, and returns the first ListView found; a
		// matching child is searched twice, once to test and once to return, and null comes back
		// when there is none.
		if (v instanceof ListView)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (listIn(((ViewGroup) v).getChildAt(i)) != null)
				return listIn(((ViewGroup) v).getChildAt(i));
		return null;
	}

	/** The field shows red (its background multiplied by red), has the focus, and the step stays. */
	private static void assertTinted(Activity screen, int field) {
		// Reads the field's centre pixel: its red must be above 100 and its green below 40, and a
		// failure message shows the pixel in hex. No newly started activity means that Next did
		// not advance.
		View v = screen.findViewById(field);
		int shown = centre(v);
		assertTrue(Integer.toHexString(shown), android.graphics.Color.red(shown) > 100 && android.graphics.Color.green(shown) < 40);
		assertTrue(v.hasFocus());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	private static int centre(View v) {
		// The view must already be laid out with a non-zero size, since createBitmap rejects zero
		// sizes; a 300×60 field is read at (150, 30).
		Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(shot));
		return shot.getPixel(v.getWidth() / 2, v.getHeight() / 2);
	}

	/** Clicks "send" and waits for the answer dialog. */
	private static AlertDialog send(add_verification check) throws Exception {
		// The wait skips the progress dialog and the login question, whose message starts with
		// "Trebuie", so the dialog returned is the service's answer.
		check.findViewById(R.id.btnNext).performClick();
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && !(d instanceof ProgressDialog) && !shadowOf(d).getMessage().toString().startsWith("Trebuie");
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void assertCentre(MapView map, double lat, double lon) {
		// Projects the map's centre pixel back to a GeoPoint. Microdegrees divided by 1E6 give
		// degrees (46771200 gives 46.7712), compared within 1e-4 to match the four decimals in the
		// fields.
		com.google.android.maps.GeoPoint c = map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
		assertEquals(lat, c.getLatitudeE6() / 1E6, 1e-4);
		assertEquals(lon, c.getLongitudeE6() / 1E6, 1e-4);
	}

	/** The colour the map shows in its top-left corner. */
	private static int corner(MapView map) {
		// The whole map is drawn into a bitmap, and a pixel near its top-left corner is read.
		Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(shot));
		return shot.getPixel(2, 2);
	}

	/** "Add photo", "from the gallery", and the gallery hands back a JPEG file. */
	private static void pickPhoto(add_step_2 step2, String name) throws Exception {
		// Item 1 is the gallery, which opens a chooser; the result is delivered for that same
		// intent, carrying a file Uri.
		step2.findViewById(R.id.btnAddImage).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent pick = shadowOf(step2).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		File f = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
		shadowOf(step2).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	/** Writes a small JPEG to f, as a gallery or camera app would. */
	private static File jpeg(File f) throws Exception {
		// mkdirs makes sure the folder of a camera target exists; the image is a single-colour
		// 64×48 bitmap saved as JPEG at quality 90.
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/**
	 * Takes intents started through the application, such as those from the main screen.
	 */
	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Takes intents started by one activity, from that activity's own queue.
	 */
	private static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	private static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

}
