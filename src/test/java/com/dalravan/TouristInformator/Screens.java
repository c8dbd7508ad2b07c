package com.dalravan.TouristInformator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the start and the tests read off the screens, and their waiting for the app's AsyncTasks. */
final class Screens {

	private Screens() {
	}

	/** AsyncTask works on a real thread: runs the main looper until the condition holds, 10 s at most. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		waitFor(condition, 10000);
	}

	static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Runs the main looper for about the given time, while background work goes on. */
	static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Texts of the visible TextViews under v, in order. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** Measures and lays out v on a 720 x 2400 px screen, so that a list makes its rows. */
	static void layOut(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 720, 2400);
	}

	/** The list of the launcher's current tab. */
	static ListView list(TouristInformator main) {
		return (ListView) Host.current(main).findViewById(android.R.id.list);
	}

	/** Rows of units, without the "load more" footer. */
	static int units(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}
}
