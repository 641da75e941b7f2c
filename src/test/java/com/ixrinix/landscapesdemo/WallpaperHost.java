package com.ixrinix.landscapesdemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the wallpaper system's part, which Robolectric does not: it attaches the engine with a
 * preview flag and gives it a surface of the screen's size whose canvas draws on the Bitmap frame.
 */
public class WallpaperHost extends ShadowSurfaceView.FakeSurfaceHolder {
	/**
	 * Stand-in for the attached engine's preview flag: without an attach, isPreview() meets a null
	 * wrapper.
	 */
	@Implements(WallpaperService.Engine.class)
	public static class ShadowEngine {
		static boolean preview;

		@Implementation
		protected boolean isPreview() {
			return preview;
		}
	}

	final LiveWallpaperService.WallpaperEngine engine;
	final Bitmap frame;
	int framesPosted;

	/** Creates the service as Android would and its engine through onCreateEngine. */
	WallpaperHost(boolean preview) {
		ShadowEngine.preview = preview;
		LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
		engine = (LiveWallpaperService.WallpaperEngine) service.onCreateEngine();
		DisplayMetrics screen = service.getResources().getDisplayMetrics();
		frame = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
	}

	/** The calls the system makes when it shows the wallpaper. */
	void show() {
		engine.onCreate(this);
		engine.onSurfaceCreated(this);
		engine.onSurfaceChanged(this, PixelFormat.RGBA_8888, frame.getWidth(), frame.getHeight());
		engine.onVisibilityChanged(true);
	}

	/** The launcher's offsets for a home screen page, xPixels from 0 to minus one screen width. */
	void scroll(int xPixels) {
		engine.onOffsetsChanged(0, 0, 0, 0, xPixels, 0);
	}

	@Override
	public Canvas lockCanvas() {
		return new Canvas(frame);
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		framesPosted++;
	}

	/** The preferences file that the settings screen writes and the service listens to. */
	static SharedPreferences prefs() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getSharedPreferences(app.getString(R.string.shared_pref_name), Context.MODE_PRIVATE);
	}

	/** The colour of a picture's coloured left edge, which tells the pictures apart. */
	static int colourOf(int drawableId) {
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawableId)
				.getPixel(0, 0);
	}
}
