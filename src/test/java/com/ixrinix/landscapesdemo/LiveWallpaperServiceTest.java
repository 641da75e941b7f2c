/*
 * Checks the live wallpaper's drawing by driving its engine through WallpaperHost, which stands in
 * for the system and keeps each frame in a 480 by 800 bitmap. Most tests save a picture number and
 * random flag in the shared preferences, show the engine, then compare single pixels with each
 * picture's top-left colour. Others check scrolling, the redraw timer and the fit of pictures
 * whose shape differs from the screen's.
 */
package com.ixrinix.landscapesdemo;

import static com.ixrinix.landscapesdemo.WallpaperHost.colourOf;
import static com.ixrinix.landscapesdemo.WallpaperHost.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = WallpaperHost.ShadowEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperServiceTest {
	/**
	 * The five portrait pictures in the order the "currentImage" strings name them, so "3" goes
	 * with the third entry.
	 */
	private static final int[] PORTRAITS = { R.drawable.image1_port, R.drawable.image2_port,
			R.drawable.image3_port, R.drawable.image4_port, R.drawable.image5_port };

	/**
	 * Builds a fresh engine with the given preview flag and runs the show sequence; the first
	 * frame is already in host.frame when it returns.
	 */
	private WallpaperHost shown(boolean preview) {
		WallpaperHost host = new WallpaperHost(preview);
		host.show();
		return host;
	}

	@Test
	public void showsTheChosenPictureOverTheScreen() {
		prefs().edit().putString("currentImage", "3").commit();
		WallpaperHost host = shown(false);
		assertEquals(colourOf(R.drawable.image3_port), host.frame.getPixel(10, 400));
		// Point (400, 798) lies near the bottom-right of the 480 by 800 frame, so the picture must
		// cover more than its left edge and top.
		assertEquals(colourOf(R.drawable.image3_port), host.frame.getPixel(400, 798));
	}

	@Test
	public void scrollsWithTheHomeScreen() {
		WallpaperHost host = shown(false);
		// xPixels 0 is the first page; the centre pixel (240, 400) is expected to carry picture
		// 1's corner colour.
		host.scroll(0);
		assertEquals(colourOf(R.drawable.image1_port), host.frame.getPixel(240, 400));
		// The last page shows the picture's right half, which is white.
		host.scroll(-480);
		assertEquals(Color.WHITE, host.frame.getPixel(240, 400));
	}

	@Test
	public void randomPicksAmongAllPicturesOutsideThePreview() {
		prefs().edit().putString("currentImage", "2").putString("random", "true").commit();
		WallpaperHost host = shown(false);
		Set<Integer> seen = new HashSet<>();
		// Forty redraws with random on: a colour outside the five pictures fails the first check,
		// and a picker stuck on one picture fails the second.
		for (int i = 0; i < 40; i++) {
			host.engine.onVisibilityChanged(true);
			seen.add(host.frame.getPixel(10, 400));
		}
		Set<Integer> all = new HashSet<>();
		for (int id : PORTRAITS) {
			all.add(colourOf(id));
		}
		assertTrue(all.containsAll(seen));
		assertTrue(seen.size() > 1);
	}

	@Test
	public void settingsReachTheRunningWallpaper() {
		WallpaperHost host = shown(false);
		assertEquals(colourOf(R.drawable.image1_port), host.frame.getPixel(10, 400));
		prefs().edit().putString("currentImage", "4").commit();
		assertEquals(colourOf(R.drawable.image4_port), host.frame.getPixel(10, 400));
	}

	@Test
	public void thePreviewKeepsTheChosenPictureWhenRandom() {
		prefs().edit().putString("currentImage", "2").putString("random", "true").commit();
		WallpaperHost host = shown(true);
		for (int i = 0; i < 10; i++) {
			host.engine.onVisibilityChanged(true);
			assertEquals(colourOf(R.drawable.image2_port), host.frame.getPixel(10, 400));
		}
	}

	@Test
	public void redrawsEvery40msWhileVisibleOnly() {
		WallpaperHost host = shown(false);
		host.scroll(0);
		// Counting starts after the first scroll, so only frames posted by the timer are measured.
		int frames = host.framesPosted;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		assertEquals(frames + 1, host.framesPosted);
		host.engine.onVisibilityChanged(false);
		// A running 40 ms timer would post 10 more frames in these 400 ms; the count must stay at
		// frames + 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(frames + 1, host.framesPosted);
	}

	/** The picture's coloured left edge from destRect's top row to its bottom one. */
	private void assertFillsTheScreen(int drawableId) {
		WallpaperHost host = shown(false);
		// Rows 1 and height - 2 sit just inside the top and bottom edges, for example 1 and 638 on
		// the 640-pixel screen.
		assertEquals(colourOf(drawableId), host.frame.getPixel(10, 1));
		assertEquals(colourOf(drawableId), host.frame.getPixel(10, host.frame.getHeight() - 2));
	}

	/** A picture taller than the screen's shape is cropped top and bottom, and still fills it. */
	@Test
	@Config(qualifiers = "w480dp-h640dp-mdpi")
	public void aTallerPictureFillsTheScreen() {
		assertFillsTheScreen(R.drawable.image1_port);
	}

	/**
	 * A wide screen takes the landscape picture. One wider than the screen's shape is cropped left
	 * and right, and still fills it.
	 */
	@Test
	@Config(qualifiers = "w800dp-h520dp-mdpi")
	public void aWiderPictureFillsTheScreen() {
		assertFillsTheScreen(R.drawable.image1_land);
	}
}
