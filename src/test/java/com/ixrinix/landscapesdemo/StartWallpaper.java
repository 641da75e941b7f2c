/*
 * Runs the wallpaper's show sequence and then the settings screen once on a 480 by 800 screen,
 * printing the engine calls of each step with a "start: " prefix. The wallpaper shots come from
 * WallpaperHost's bitmap at the first and last home screen pages; the settings shot draws the
 * activity's decor view into a bitmap of its own size.
 */
package com.ixrinix.landscapesdemo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start: shows the wallpaper and opens its settings screen on a portrait phone screen, and
 * writes what they draw to PNG files under target/. Run alone: mvn -B test -Dtest=StartWallpaper
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi", shadows = WallpaperHost.ShadowEngine.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartWallpaper {
	@Test
	public void start() throws IOException {
		WallpaperHost host = new WallpaperHost(false);
		step("Robolectric.setupService(LiveWallpaperService), onCreateEngine: WallpaperEngine");
		host.show();
		step("onCreate, onSurfaceCreated, onSurfaceChanged(" + host.frame.getWidth() + "x"
				+ host.frame.getHeight() + "), onVisibilityChanged(true)");
		host.scroll(0);
		step("onOffsetsChanged(xPixels 0), first page: " + write(host.frame, "wallpaper-first-page.png"));
		// Minus one frame width, -480 here, is the last page's offset.
		host.scroll(-host.frame.getWidth());
		step("onOffsetsChanged(xPixels " + -host.frame.getWidth() + "), last page: "
				+ write(host.frame, "wallpaper-last-page.png"));

		Activity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		View screen = settings.getWindow().getDecorView();
		// Drawing the laid-out decor view into an ARGB bitmap of its measured size captures the
		// whole window.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		step("Robolectric.buildActivity(PreferencesActivity).setup(): " + write(shot, "settings.png"));
	}

	private static void step(String line) {
		System.out.println("start: " + line);
	}

	private static String write(Bitmap bitmap, String name) throws IOException {
		// The path is relative to the working directory; FileOutputStream throws if target/ does
		// not exist, and PNG ignores the quality 100.
		File file = new File("target", name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}
}
