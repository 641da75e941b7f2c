/*
 * Drives PreferencesActivity under Robolectric and checks it against the same preference file and
 * picture colours the wallpaper tests use. Each test may save "currentImage" and "random" first,
 * then opens the screen, reads the preview's top-left pixel, simulates taps and button clicks, and
 * checks the stored strings or the started intents.
 */
package com.ixrinix.landscapesdemo;

import static com.ixrinix.landscapesdemo.WallpaperHost.colourOf;
import static com.ixrinix.landscapesdemo.WallpaperHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = WallpaperHost.ShadowEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreferencesActivityTest {
	/**
	 * Constructing the host sets the shadowed preview flag to true and creates the service and its
	 * engine before each test's activity starts.
	 */
	@Before
	public void wallpaperEngineExists() {
		// As on a phone, the settings screen is opened from the wallpaper's preview.
		new WallpaperHost(true);
	}

	private PreferencesActivity open() {
		return Robolectric.buildActivity(PreferencesActivity.class).setup().get();
	}

	/**
	 * Reads the same top-left pixel colourOf reads, so it tells which picture the ImageView shows;
	 * the cast fails if the drawable is not a BitmapDrawable.
	 */
	private int preview(PreferencesActivity activity) {
		ImageView image = activity.findViewById(R.id.imagePreview);
		return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
	}

	/** A finger down and up on the preview picture. */
	private void tap(PreferencesActivity activity) {
		int[] at = new int[2];
		activity.findViewById(R.id.imagePreview).getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		// Both events share now as their down time; the up follows 50 ms later at the same point,
		// 50 pixels in from the preview's top-left corner in window coordinates.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 50, at[1] + 50, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 50, at[1] + 50, 0));
	}

	@Test
	public void opensWithTheSavedPictureAndRandomBox() {
		prefs().edit().putString("currentImage", "3").putString("random", "true").commit();
		PreferencesActivity activity = open();
		assertEquals(colourOf(R.drawable.image3_port), preview(activity));
		assertTrue(((CheckBox) activity.findViewById(R.id.chkRandom)).isChecked());
	}

	@Test
	public void aTapShowsTheNextPictureAndOkStoresIt() {
		PreferencesActivity activity = open();
		// Nothing is saved in this test, so one tap is expected to move from picture 1 to picture
		// 2.
		tap(activity);
		assertEquals(colourOf(R.drawable.image2_port), preview(activity));
		// One click toggles the random box; OK is expected to save it as "true" with the picture
		// as "2" and close the screen.
		activity.findViewById(R.id.chkRandom).performClick();
		activity.findViewById(R.id.okButton).performClick();
		assertEquals("2", prefs().getString("currentImage", null));
		assertEquals("true", prefs().getString("random", null));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void storeLinksOpenTheirMarketPages() {
		PreferencesActivity activity = open();
		int[] buttons = { R.id.rateButton, R.id.moreButton, R.id.upgradeButton };
		String[] links = { "market://details?id=com.example.landscapesdemo",
				"market://search?q=pub:Example Publisher", "market://details?id=com.example.landscapes" };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			// Each click's intent is taken straight after it, so links[i] is matched with
			// buttons[i].
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(links[i], started.getDataString());
		}
	}

	@Test
	public void aTapAfterTheLastPictureWrapsToTheFirst() {
		prefs().edit().putString("currentImage", "5").commit();
		PreferencesActivity activity = open();
		tap(activity);
		assertEquals(colourOf(R.drawable.image1_port), preview(activity));
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-mdpi")
	public void aWideScreenPreviewsTheLandscapePicture() {
		assertEquals(colourOf(R.drawable.image1_land), preview(open()));
	}
}
