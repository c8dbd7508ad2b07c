/*
 * Opens a unit screen (ShowUnitate) from the around-me list and works its review drawer end to
 * end: filling the form, adding photos by camera and gallery, sending, and reading back what the
 * service stored. open builds the screen and waits until its loading spinner is hidden. openDrawer
 * slides the form out, and send taps the send button and runs the main looper. Results are checked
 * on the screen, in the intents the screen starts, and in the service's own comment table, which
 * comments() reaches through reflection. MediaImages answers for the media authority, so that a
 * gallery address resolves to a file on disk.
 */
package com.dalravan.TouristInformator;

import static com.dalravan.TouristInformator.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalravan.TouristInformator.login.Login;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Sending a review with photos from a unit's review drawer, against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ro")
public class SendReviewTest {

	@After
	public void stopService() {
		// Stops the service after every test so the next one starts without its state.
		tiservice.TIService.stop();
	}

	@Test
	public void guestLogsInThenSendsAReviewWithTwoPhotos() throws Exception {
		TouristInformator main = TouristInformatorStart.startApp();
		// The unit's intent is kept so that the same unit can be opened a second time at the end.
		Intent unit = unitFromAroundMe(main, "Hotel Tâmpa");
		ShowUnitate su = open(unit);
		openDrawer(su);

		// A guest is asked to register or log in; "login" opens Login, which logs the seed user in.
		send(su);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(su.getString(R.string.review_notloggedmessage), shadowOf(ask).getMessage().toString());
		// The negative button offers registration; the positive one is the login path taken here.
		assertEquals(su.getString(R.string.review_newuser), ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Login is started for a result; its intent is taken from the shadow and built into a real
		// activity so that its form can be filled.
		ShadowActivity.IntentForResult toLogin = shadowOf((Activity) su).getNextStartedActivityForResult();
		assertEquals(Login.class.getName(), toLogin.intent.getComponent().getClassName());
		logIn(Robolectric.buildActivity(Login.class, toLogin.intent).setup().get());
		// The result delivered is RESULT_CANCELED with no data, yet the later send goes through as
		// the logged-in user.
		shadowOf((Activity) su).receiveResult(toLogin.intent, Activity.RESULT_CANCELED, null);

		// The form: stars, both texts, check1 and check3, the third voyage type.
		((RatingBar) su.findViewById(R.id.review_rating)).setRating(4);
		((EditText) su.findViewById(R.id.edImpresiaPositiva)).setText("Vedere spre Tâmpa.");
		((EditText) su.findViewById(R.id.edImpresiaNegativa)).setText("Parcare mică.");
		// performClick toggles each box, so boxes 1 and 3 end up checked and box 2 stays
		// unchecked.
		su.findViewById(R.id.check1).performClick();
		su.findViewById(R.id.check3).performClick();
		((Spinner) su.findViewById(R.id.comboVoyageType)).setSelection(2);

		// A camera photo, written where the camera was told to put it.
		Intent camera = pickPhoto(su, 0).intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// The camera is given an output Uri. The test writes a red JPEG at that path and then
		// returns RESULT_OK with an empty intent, leaving the photo where the camera was told to
		// put it.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		jpeg(new File(output.getPath()), Color.RED);
		shadowOf((Activity) su).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// A gallery pick: a content address the media provider resolves to its file.
		ShadowActivity.IntentForResult chooser = pickPhoto(su, 1);
		// The gallery pick goes through a chooser whose EXTRA_INTENT is the GET_CONTENT request
		// for images.
		Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());
		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/brasov.jpg");
		jpeg(picked, Color.BLUE);
		// With MediaImages registered under the media authority, the returned content address
		// resolves through its _data column to the blue file.
		ShadowContentResolver.registerProviderInternal("media", new MediaImages(picked.getPath()));
		shadowOf((Activity) su).receiveResult(chooser.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertEquals(View.VISIBLE, su.findViewById(R.id.uploaded_gallery_container).getVisibility());
		assertEquals(2, ((Gallery) su.findViewById(R.id.uploaded_gallery)).getAdapter().getCount());
		// The second kept entry is the file path, not the content address, so the address was
		// resolved before it was stored.
		assertEquals(picked.getPath(), su.uploadedImagesArray.get(1));

		// Send: the service keeps the comment and both photos; the form clears; the reviews tab shows it first.
		send(su);
		final ListView reviews = (ListView) su.findViewById(R.id.reviewList);
		// The unit had two reviews, so three rows mean the new one has arrived; the send runs off
		// the main thread, hence the wait.
		waitFor(() -> reviews.getAdapter().getCount() == 3);
		Map<String, String> stored = lastComment();
		assertEquals("4", stored.get("stars"));
		// The boxes and the spinner are stored as codes; voyagetype 3 is one above the spinner
		// position 2 set earlier.
		assertEquals("2", stored.get("amfostaici"));
		assertEquals("2", stored.get("vorsarevinaici"));
		assertEquals("0", stored.get("vreausaajungaici"));
		assertEquals("3", stored.get("voyagetype"));
		assertEquals(0f, ((RatingBar) su.findViewById(R.id.review_rating)).getRating(), 0f);
		assertEquals("", text(su, R.id.edImpresiaPositiva) + text(su, R.id.edImpresiaNegativa));
		for (int id : new int[] { R.id.check1, R.id.check2, R.id.check3 })
			assertFalse(((CheckBox) su.findViewById(id)).isChecked());
		assertEquals(0, su.uploadedImagesArray.size());
		assertEquals(View.GONE, su.findViewById(R.id.uploaded_gallery_container).getVisibility());
		// Index 1 is the reviews tab, the same tab whose label is checked at the end.
		assertEquals(1, su.getTabHost().getCurrentTab());

		// Row 0 is built straight from the adapter, so no layout is needed; it is the newest
		// review, under the logged-in user's name.
		View mine = reviews.getAdapter().getView(0, null, reviews);
		assertEquals("Ioana Pop", text(mine, R.id.edName));
		assertEquals("Vedere spre Tâmpa.", text(mine, R.id.edPositive));
		assertEquals("Parcare mică.", text(mine, R.id.edNegative));
		// Four stars select the star4_rev drawable, identified by the resource it was created
		// from.
		assertEquals(R.drawable.star4_rev, shadowOf(((ImageView) mine.findViewById(R.id.imgStars)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.image_container).getVisibility());
		mine.findViewById(R.id.image_container).performClick();
		// The photo viewer gets all photo addresses in one "images" extra joined by "|"; split
		// takes a regex, so the bar is escaped.
		String[] photos = shadowOf((Activity) su).getNextStartedActivity().getStringExtra("images").split("\\|");
		assertEquals(2, photos.length);
		for (String photo : photos) { // the stored photos are JPEGs
			try (InputStream in = new URL(photo).openStream()) {
				byte[] head = new byte[2];
				assertEquals(2, in.read(head));
				// A JPEG starts with the bytes FF D8, so each stored photo is read back over its
				// URL and its first two bytes are compared.
				assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xD8 }, head);
			}
		}

		// Opened again, the unit counts the new vote.
		ShowUnitate again = open(unit);
		// A fresh ShowUnitate loads the unit again, and the reviews tab label now counts 3.
		assertEquals(su.getString(R.string.tab_reviews) + " (3)",
				((TextView) again.getTabWidget().getChildAt(1).findViewById(R.id.tab_label)).getText().toString());
	}

	/** No stars gives the prompt and sends nothing; a token the service refuses gives the error and keeps the form. */
	@Test
	public void noStarsPromptsAndARefusedTokenKeepsTheForm() throws Exception {
		// Stores a login whose token the service refuses, so send passes the login check and fails
		// at the service.
		RuntimeEnvironment.getApplication().getSharedPreferences("TIPrefs", 0).edit().putString("USERID", "1")
				.putString("USEREMAIL", "ioana@example.com").putString("USERTOKEN", "token-expirat").commit();
		TouristInformator main = TouristInformatorStart.startApp();
		ShowUnitate su = open(unitFromAroundMe(main, "Hotel Tâmpa"));
		openDrawer(su);
		((EditText) su.findViewById(R.id.edImpresiaPositiva)).setText("Foarte bine.");
		// The rating is still 0, so send stops at the prompt for stars.
		send(su);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(su.getString(R.string.review_need_stars), shadowOf(prompt).getMessage().toString());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		((RatingBar) su.findViewById(R.id.review_rating)).setRating(5);
		send(su);
		// The wait ends when the newest dialog is neither the stars prompt nor the progress dialog
		// shown during the send; what is left is the error.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != prompt && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("An error occured! Please try again later!", shadowOf(error).getMessage().toString());
		assertEquals(su.getString(R.string.review_errorclose), error.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Closing the error leaves the rating, the text and the open drawer as they were, so the
		// user can try again.
		assertEquals(5f, ((RatingBar) su.findViewById(R.id.review_rating)).getRating(), 0f);
		assertEquals("Foarte bine.", text(su, R.id.edImpresiaPositiva));
		assertTrue(((SlidingDrawer) su.findViewById(R.id.review_drawer)).isOpened());
		// Unit 101 still has only its two earlier comments, so the refused send stored nothing.
		assertEquals(2, comments().stream().filter(c -> c.get("unit").equals("101")).count());
	}

	/** A unit whose data could not come (the service is down) still takes a photo for a review; its buttons do nothing. */
	@Test
	public void aUnitNotLoadedTakesAPhotoAndItsButtonsDoNothing() throws Exception {
		// The service is stopped before the unit opens, so the screen's data request fails.
		TouristInformatorStart.startApp();
		tiservice.TIService.stop();
		ShowUnitate su = open(new Intent(RuntimeEnvironment.getApplication(), ShowUnitate.class).putExtra("UNITATE_ID", 101).putExtra("CATEGORY_ID", 1));
		// Each of the six unit buttons is tapped; none may start an activity.
		for (int id : new int[] { R.id.btnMap, R.id.btnMail, R.id.btnShare, R.id.btnPhone, R.id.btnMaiMulte, R.id.btnFavorit })
			su.findViewById(id).performClick();
		assertNull(shadowOf((Activity) su).getNextStartedActivity());
		Intent camera = pickPhoto(su, 0).intent;
		jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.RED);
		shadowOf((Activity) su).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// Adding a photo works without unit data: one photo is kept and the photo strip is shown.
		assertEquals(1, su.uploadedImagesArray.size());
		assertEquals(View.VISIBLE, su.findViewById(R.id.uploaded_gallery_container).getVisibility());
	}

	/** The media provider's part for one picked image: its file under the "_data" column. */
	private static final class MediaImages extends ContentProvider {
		private final String path;

		MediaImages(String path) {
			this.path = path;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Whatever the uri, projection or selection, the cursor has one column, _data, and one
			// row holding the file path.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as ready; it has nothing to set up.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Clicks the around-me tile and the unit's row; returns the intent it started. */
	private static Intent unitFromAroundMe(TouristInformator main, String name) throws Exception {
		((MainPage) Host.current(main)).findViewById(R.id.menu_jurulmeu).performClick();
		// The tap makes the Cazari list the host's current screen.
		Cazari cazari = (Cazari) Host.current(main);
		ListView lv = cazari.getListView();
		// Waits until the adapter holds a unit of that name, since pages arrive from an AsyncTask.
		waitFor(() -> row(lv, name) >= 0);
		int row = row(lv, name);
		// The click uses a view made by the adapter, so the list need not be laid out.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		// The unit screen is not built here; its intent is returned so that the caller can open it
		// with open.
		return shadowOf(cazari).getNextStartedActivity();
	}

	private static int row(ListView lv, String name) {
		// Names are matched ignoring case. Items that are not Unitate, such as the footer, are
		// skipped, and -1 means the unit is not loaded yet.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) instanceof Unitate && name.equalsIgnoreCase(((Unitate) lv.getAdapter().getItem(i)).getUnitateName()))
				return i;
		return -1;
	}

	private static ShowUnitate open(Intent intent) throws Exception {
		ActivityController<ShowUnitate> c = Robolectric.buildActivity(ShowUnitate.class, intent).create();
		Host.showIndicators(c.get());
		c.start().postCreate(null).resume().visible();
		ShowUnitate su = c.get();
		// The screen's data loads in the background, and a hidden spinner marks the end of
		// loading.
		waitFor(() -> su.findViewById(R.id.loading_progress).getVisibility() == View.INVISIBLE);
		// Clears the intents started while loading, so later checks, such as the null in the third
		// test, see only what the test itself caused.
		shadowOf((Activity) su).clearNextStartedActivities();
		return su;
	}

	/** Taps the drawer's handle and lets its animation run. */
	private static void openDrawer(ShowUnitate su) throws Exception {
		SlidingDrawer drawer = (SlidingDrawer) su.findViewById(R.id.review_drawer);
		drawer.getHandle().performClick();
		// The drawer opens with an animation; advancing the looper by 2 s of clock lets it finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(drawer.isOpened());
	}

	private static void send(ShowUnitate su) {
		su.findViewById(R.id.btnSendReview).performClick();
		// Runs the work the click posted, such as any dialog the check shows.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps "add photo" and the dialog's item (0 camera, 1 gallery); returns the picker started for a result. */
	private static ShadowActivity.IntentForResult pickPhoto(ShowUnitate su, int item) {
		su.findViewById(R.id.btnAddPhoto).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(su.getString(R.string.review_select_image), shadowOf(dialog).getTitle().toString());
		// Item 0 is the camera and item 1 the gallery.
		shadowOf(dialog).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the picker intent with its request code, so the caller can deliver a result to
		// it.
		return shadowOf((Activity) su).getNextStartedActivityForResult();
	}

	private static void logIn(Login login) throws Exception {
		((EditText) login.findViewById(R.id.edUserEmail)).setText("ioana@example.com");
		((EditText) login.findViewById(R.id.edPassword)).setText("parola123");
		// Clears earlier toasts before the login click.
		ShadowToast.reset();
		login.findViewById(R.id.login).performClick();
		// The wait ends once Login is finishing, which the test takes as a completed login.
		waitFor(login::isFinishing);
	}

	/** A small real JPEG of one colour. */
	private static void jpeg(File file, Color colour) throws Exception {
		// Parent directories are created first, because the camera output path or DCIM may not
		// exist yet.
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, 640, 480);
		g.dispose();
		// ImageIO.write returns false when it has no writer for the format, so a missing JPEG
		// writer fails here.
		assertTrue(ImageIO.write(image, "jpg", file));
	}

	/** The service's stored comments (its own table, to see the fields no screen shows). */
	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> comments() throws Exception {
		// TIService keeps its tables in a private static field named data, which maps each table
		// name to its rows; "comment" holds the reviews.
		Field data = tiservice.TIService.class.getDeclaredField("data");
		data.setAccessible(true);
		return ((Map<String, List<Map<String, String>>>) data.get(null)).get("comment");
	}

	private static Map<String, String> lastComment() throws Exception {
		List<Map<String, String>> all = comments();
		// The newest comment is the last row; an empty table throws here.
		return all.get(all.size() - 1);
	}

}
