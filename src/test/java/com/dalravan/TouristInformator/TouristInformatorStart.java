package com.dalravan.TouristInformator;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start (README): runs the launcher TouristInformator in Robolectric with the stand-in service
 * running and the device at Brașov, shows the main page tab, prints its texts and saves a screenshot
 * to target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ro-w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouristInformatorStart {

	@Test
	public void start() throws Exception {
		TouristInformator main = startApp();
		View screen = main.getWindow().getDecorView();
		System.out.println("Texts shown:");
		for (String text : Screens.texts(screen))
			System.out.println("  " + text);
		screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 1080, 1920);
		Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream("target/start.png");
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: target/start.png");
	}

	/** Starts the stand-in service, sets the device's position and opens the launcher with its tabs. */
	static TouristInformator startApp() throws Exception {
		int port = tiservice.TIService.start(0);
		System.setProperty("soap.endpoint", "http://127.0.0.1:" + port + "/soap");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(45.6427);
		here.setLongitude(25.5887);
		LocationManager lm = (LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		TouristInformator main = Robolectric.buildActivity(TouristInformator.class).setup().get();
		Host.install(main);
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}
}
