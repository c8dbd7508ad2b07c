/*
 * Robolectric tests, run with the Romanian resources, that drive logging in, logging out and
 * registering through the app's screens. They check the toasts, the login popup's status text and
 * the values in TIPrefs. Each test starts the app with TouristInformatorStart.startApp, then uses
 * openPopup to open the popup, status to read it (which also closes it) and clickPopup to press
 * its button. The Login or Inregistrare activity is then built from the intent taken off the
 * application's started-activity queue. submit types the fields and waits for a toast as the sign
 * that the service has answered, and restart drops the in-memory login to check what survives in
 * the preferences.
 */
package com.dalravan.TouristInformator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalravan.TouristInformator.login.Inregistrare;
import com.dalravan.TouristInformator.login.Login;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login and logout, and registering, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ro")
public class AccountTest {

	/**
	 * Runs after every test; the IllegalStateException is swallowed because a test may already
	 * have stopped the service itself, as the unreachable-service test does.
	 */
	@After
	public void stopService() {
		try {
			tiservice.TIService.stop();
		} catch (IllegalStateException alreadyStopped) {
		}
	}

	/**
	 * Checks that a login puts id, token and e-mail into TIPrefs and the popup, that they survive
	 * a restart, and that logout asks first and then clears them.
	 */
	@Test
	public void loginThenRestartThenLogout() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		assertEquals("Nu sunteți autentificat", status(openPopup(main)));
		// clickPopup returns the intent that the logged-out popup's button started, so Login is
		// built exactly as the app asked for it.
		Login login = Robolectric.buildActivity(Login.class, clickPopup(openPopup(main))).setup().get();
		submit(login, R.id.login, R.id.edUserEmail, "ioana@example.com", R.id.edPassword, "parola123");
		assertTrue(login.isFinishing());
		assertEquals("Autentificare reușită", ShadowToast.getTextOfLatestToast());
		SharedPreferences prefs = main.getSharedPreferences("TIPrefs", 0);
		assertEquals("1", prefs.getString("USERID", ""));
		assertEquals("token-ioana", prefs.getString("USERTOKEN", ""));
		assertEquals("ioana@example.com", prefs.getString("USEREMAIL", ""));
		assertEquals("Autentificat ca: ioana@example.com", status(openPopup(main)));

		// restart clears the user held in Globals, so the status below can only come from what was
		// kept in the preferences.
		main = restart();
		assertEquals("Autentificat ca: ioana@example.com", status(openPopup(main)));
		assertEquals("token-ioana", main.GlobalVariable.GetAktUser().getUserToken());

		// logout asks: "no" keeps the login, "yes" clears it
		clickPopup(openPopup(main));
		// On logout the popup button starts no activity; it shows a confirmation, which is taken
		// as the latest alert dialog.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Doriți să vă deconectați?", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work posted by the click, so isShowing reflects the
		// dismissal.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertEquals("Autentificat ca: ioana@example.com", status(openPopup(main)));
		clickPopup(openPopup(main));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Nu sunteți autentificat", status(openPopup(main)));
		// The default here is "x", so reading "" shows the token was written empty rather than
		// removed.
		assertEquals("", prefs.getString("USERTOKEN", "x"));
		assertFalse(restart().GlobalVariable.GetisLogged());
	}

	/**
	 * A refused password toasts the service's error text, Login stays open and no token is stored.
	 */
	@Test
	public void wrongPasswordShowsTheServiceErrorAndStaysLoggedOut() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		Login login = Robolectric.buildActivity(Login.class, clickPopup(openPopup(main))).setup().get();
		submit(login, R.id.login, R.id.edUserEmail, "ioana@example.com", R.id.edPassword, "gresit");
		assertEquals("E-mail sau parolă greșită", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertEquals("", main.getSharedPreferences("TIPrefs", 0).getString("USERTOKEN", ""));
		assertEquals("Nu sunteți autentificat", status(openPopup(main)));
	}

	/**
	 * The register button finishes Login and starts Inregistrare, whose intent next() takes. A
	 * successful registration also logs in, toasts the login message and stores a non-empty token
	 * that a restart still finds.
	 */
	@Test
	public void registerLogsTheNewUserInAcrossARestart() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		Login login = Robolectric.buildActivity(Login.class, clickPopup(openPopup(main))).setup().get();
		login.findViewById(R.id.registrare).performClick();
		assertTrue(login.isFinishing());
		Inregistrare reg = Robolectric.buildActivity(Inregistrare.class, next()).setup().get();
		submit(reg, R.id.btnRegistrare, R.id.regName, "Mihai Pop", R.id.regEmail, "mihai@example.com",
				R.id.regParola, "secret1", R.id.regreParola, "secret1", R.id.regCity, "Cluj-Napoca", R.id.regCountry, "România");
		assertTrue(reg.isFinishing());
		assertEquals("Autentificare reușită", ShadowToast.getTextOfLatestToast());
		String token = main.getSharedPreferences("TIPrefs", 0).getString("USERTOKEN", "");
		assertFalse(token.isEmpty());

		main = restart();
		assertEquals("Autentificat ca: mihai@example.com", status(openPopup(main)));
		assertEquals(token, main.GlobalVariable.GetAktUser().getUserToken());
	}

	/**
	 * Inregistrare is built without an intent here. An e-mail the service already knows gives its
	 * error toast, and no token is stored.
	 */
	@Test
	public void registeringATakenEmailShowsTheError() throws Exception {
		TouristInformatorStart.startApp();
		Inregistrare reg = Robolectric.buildActivity(Inregistrare.class).setup().get();
		submit(reg, R.id.btnRegistrare, R.id.regName, "Alta Ioana", R.id.regEmail, "ioana@example.com",
				R.id.regParola, "altaparola", R.id.regreParola, "altaparola", R.id.regCity, "Brașov", R.id.regCountry, "România");
		assertEquals("Adresa de e-mail este deja înregistrată", ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
		assertEquals("", reg.getSharedPreferences("TIPrefs", 0).getString("USERTOKEN", ""));
	}

	@Test
	public void unreachableServiceShowsTheConnectionMessageOnLoginAndRegister() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		tiservice.TIService.stop();
		String message = "Conexiune la internet intreruptă. Încearcă din nou";
		Login login = Robolectric.buildActivity(Login.class, clickPopup(openPopup(main))).setup().get();
		submit(login, R.id.login, R.id.edUserEmail, "ioana@example.com", R.id.edPassword, "parola123");
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		Inregistrare reg = Robolectric.buildActivity(Inregistrare.class).setup().get();
		submit(reg, R.id.btnRegistrare, R.id.regName, "Mihai Pop", R.id.regEmail, "mihai@example.com",
				R.id.regParola, "secret1", R.id.regreParola, "secret1", R.id.regCity, "Cluj-Napoca", R.id.regCountry, "România");
		assertEquals(message, ShadowToast.getTextOfLatestToast());
		assertFalse(reg.isFinishing());
	}

	/**
	 * A confirmation that differs from the password moves the focus to the confirmation field and
	 * never shows the progress bar. After only that field is retyped, the same screen sends and
	 * finishes.
	 */
	@Test
	public void aMistypedPasswordConfirmationIsMarkedAndNothingIsSent() throws Exception {
		TouristInformatorStart.startApp();
		Inregistrare reg = Robolectric.buildActivity(Inregistrare.class).setup().get();
		type(reg, R.id.regName, "Mihai Pop", R.id.regEmail, "mihai@example.com", R.id.regParola, "secret1",
				R.id.regreParola, "secret2", R.id.regCity, "Cluj-Napoca", R.id.regCountry, "România");
		reg.findViewById(R.id.btnRegistrare).performClick();
		assertTrue(reg.findViewById(R.id.regreParola).hasFocus());
		assertNotEquals(View.VISIBLE, reg.findViewById(R.id.registrationProgress).getVisibility());
		submit(reg, R.id.btnRegistrare, R.id.regreParola, "secret1");
		assertTrue(reg.isFinishing());
	}

	/** A new launcher with the in-memory login gone, as after the process restarts. */
	private static TouristInformator restart() {
		// Setting both values to null leaves only what the app reads back on start; the new
		// activity goes through Host.install before it is used.
		Globals globals = (Globals) RuntimeEnvironment.getApplication();
		globals.SetAktUser(null);
		globals.SetisLogged(null);
		TouristInformator main = Robolectric.buildActivity(TouristInformator.class).setup().get();
		Host.install(main);
		return main;
	}

	/**
	 * The popup is a PopupWindow, found as the application's latest one; the assertion fails if
	 * the click did not show it.
	 */
	private static PopupWindow openPopup(TouristInformator main) {
		main.findViewById(R.id.btnLogin).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private static String status(PopupWindow popup) {
		// The popup is dismissed after reading, so the next openPopup starts from a closed popup.
		String text = ((TextView) popup.getContentView().findViewById(R.id.textLoginStatus)).getText().toString();
		popup.dismiss();
		return text;
	}

	/** Clicks the popup's login/logout button; returns the activity it started, if any. */
	private static Intent clickPopup(PopupWindow popup) {
		// getNextStartedActivity removes the intent from the queue and returns null when the
		// button started nothing, as on logout.
		popup.getContentView().findViewById(R.id.btnPLogin).performClick();
		assertFalse(popup.isShowing());
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Types the fields (id, text pairs), clicks the button and waits for the service's answer. */
	private static void submit(Activity screen, int button, Object... fields) throws Exception {
		// Resetting the toasts first keeps an older toast from ending the wait at once.
		type(screen, fields);
		ShadowToast.reset();
		screen.findViewById(button).performClick();
		// The wait runs at most 200 rounds of 50 ms, about 10 seconds. Each round runs the main
		// looper's posted work and then sleeps, so work outside the looper can finish. The loop
		// stops at the first toast; if no answer comes, the test fails on its next assertion.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void type(Activity screen, Object... fields) {
		// The fields alternate between id and text, so {R.id.edPassword, "x"} sets one field; an
		// odd count throws ArrayIndexOutOfBoundsException at the last id.
		for (int i = 0; i < fields.length; i += 2)
			((EditText) screen.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
	}
}
