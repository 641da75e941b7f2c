package com.ixrinix.landscapesdemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Wallpaper service that serves WallpaperEngines and has each reload its image whenever any value
 * in the shared preferences changes.
 */
public class LiveWallpaperService extends WallpaperService implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private final Handler mHandler = new Handler();
	WallpaperEngine engine;
	/** Every engine not yet destroyed: the home screen's and a preview's can run at once. */
	private final List<WallpaperEngine> engines = new ArrayList<WallpaperEngine>();
	/**
	 * Set in onCreateEngine and read by the static getResId.
	 */
	private static Context ctx;

	@Override
	public Engine onCreateEngine() {		
		// Stored before the engine is built, because loading an image resolves drawable ids
		// through getResId, which reads ctx.
		ctx = getApplicationContext();

		// Create the engine which will be used to draw and animate the image
		engine = new WallpaperEngine(this.getApplicationContext());
		engines.add(engine);

		// Get SharedPreferences so we know when they have changed
		SharedPreferences prefs = getApplicationContext()
				.getSharedPreferences(
						getApplicationContext().getString(
								R.string.shared_pref_name), MODE_PRIVATE);
		// Register to receive call back when listener when preferences change
		prefs.registerOnSharedPreferenceChangeListener(this);

        
        return engine;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		getApplicationContext().getSharedPreferences(getString(R.string.shared_pref_name),
				MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
		for (WallpaperEngine e : new ArrayList<WallpaperEngine>(engines)) {
			e.onDestroy();
		}
		super.onDestroy();
	}

	/**
	 * Looks up a drawable by name in this package. getIdentifier returns 0 when no drawable has
	 * that name.
	 */
	public static int getResId(String imageName) {
		return ResourceHelper.getResourceId(ctx, "drawable", imageName,
				ctx.getPackageName());
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		LogUtils.log("LiveWallpaperService", "onSharedPreferenceChanged");
		// Any key change has every engine re-read the screen size, then reload and redraw the image.
		for (WallpaperEngine e : engines) {
			e.calculateWidthRatio();
		}
	}


	/**
	 * Draws one screen-sized window of an image that is fitted to an area twice the screen width,
	 * and scrolls it with the launcher offset.
	 */
	public class WallpaperEngine extends Engine {
    	private static final String TAG = "ScrollPaperEngine";

        private boolean isVisible = false;          // whether the wallpaper is visible or not
        private boolean surfaceJustChanged = false; // So we know to discard the first onVisibilityChanged event when the surface is changed
    	private Bitmap srcImage = null;				// Source image for drawing 

    	private String loadedSrcImageName = "";
    	/**
    	 * Last xPixels from onOffsetsChanged. setSrcRect negates it, so a negative value moves the
    	 * window right.
    	 */
    	private float xPixelsOffset = 0;
    	private boolean isRandom = false;

        private Rect scaledRect;							// A scaled version of the image based on screen height
        private Rect srcRect;								// The part of the scaledRect that is drawn to destRect
    	private Rect destRect;								// Actual screen rect


        /**
         * minDesiredWidth over minDesiredHeight. A 480x800 screen gives 960/800 = 1.2 (portrait),
         * and 800x480 gives 1600/480 ≈ 3.33 (landscape).
         */
        private float widthRatio;
        private int minDesiredHeight;
    	private int minDesiredWidth;

    	private float scaleFactor;                  // The scaleFactor for the src image relative to dest
    	private Random rand;

        private SurfaceHolder surfaceHolder;

        private Context context;
        
        // Runnable for drawing - used by handler
        private final Runnable mDraw = new Runnable() {

			@Override
            public void run() {
                drawFrame();
            }
        };

		// Constructor for engine receives context of service
		public WallpaperEngine(Context ctx) {
			super();
		    context = ctx;
		    // Time-seeded, so random picks differ between runs.
		    rand = new Random(System.currentTimeMillis());
		}
        
        /**
         * Runs on surface change, on becoming visible and on any preference change. It always ends
         * in loadCurrentImage, which draws.
         */
        public void calculateWidthRatio() {
            final DisplayMetrics metrics = new DisplayMetrics();
            final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Retrieve information about the current screen
            display.getMetrics(metrics);
            // Save current height
            minDesiredHeight = display.getHeight();
            // Figure out the dest width which is 2x screen width
            minDesiredWidth = display.getWidth() * 2;
            // Figure out the ratio of the width to height
            widthRatio = minDesiredWidth / (float)minDesiredHeight;
            // Add proper image according to widthRatio
            loadCurrentImage();
        }

        /**
         * Builds the name "image<N>_land" or "image<N>_port", decodes it only if it differs from
         * the loaded one, then rebuilds the rects and draws.
         */
        public void loadCurrentImage() {
            // Get SharedPreferences so we know when they have changed
            SharedPreferences prefs = LiveWallpaperService.this.getApplicationContext()
                    .getSharedPreferences(
                            LiveWallpaperService.this.getApplicationContext()
                                    .getString(R.string.shared_pref_name), MODE_PRIVATE);

            String currentImage = "image" + prefs.getString("currentImage", "1");

            isRandom = Boolean.parseBoolean(prefs.getString("random", "false"));

            // Random mode applies outside the preview only. Every call picks again, so each
            // surface or visibility change can switch the image.
            if (isRandom && !this.isPreview()) {
                // nextInt(n) + 1 gives a value from 1 to n. A non-numeric numImages string throws
                // NumberFormatException.
                int numImage = Integer.parseInt(ctx.getString(R.string.numImages));
                currentImage = "image" + Integer.toString(rand.nextInt(numImage) + 1);
            }
            else {
            	currentImage = "image" + prefs.getString("currentImage", "1");
            }

            if (widthRatio > 2)
                currentImage += "_land";
            else
                currentImage += "_port";
            
            LogUtils.log(
                    TAG, "CurrentImage: " + currentImage);

            int currentImageId = getResId(currentImage);
            
            
            // Only load bitmap if different than the current one
            if (!loadedSrcImageName.equalsIgnoreCase(currentImage)) {
	            // If already loaded an image, destroy it
	            if (srcImage != null) {
	                // The old bitmap is released before the next decode, so both are not held at
	                // once.
	                srcImage.recycle();
	                System.gc();
	            }
	            // Load bitmap
	            srcImage = BitmapFactory.decodeResource(getResources(),
	                        currentImageId);
	            // Save bitmap that was loaded
	            loadedSrcImageName = currentImage;
            }
            
            // Runs even when the image is unchanged, because the screen size may have changed.
            scaleImage();
            
            srcRect = new Rect();
            setSrcRect();
            destRect = new Rect();
            destRect.left = 0;
            // One screen width, since minDesiredWidth is twice the screen width.
            destRect.right = minDesiredWidth / 2;
            destRect.top = 0;
            destRect.bottom = minDesiredHeight;
            
        	drawFrame();
        }
        
        /**
         * Maps the scroll offset into source pixels and needs scaledRect and scaleFactor already
         * set. With left 100, scale 0.5, xPixels -240 and a 480 screen: left = 100 + 480 = 580,
         * right = 580 + 480*2 = 1540.
         */
        private void setSrcRect() {
        	// The vertical crop that scaleImage worked out, in source pixels like left and right.
        	srcRect.top = scaledRect.top;
        	srcRect.bottom = scaledRect.bottom;
    		// get start pos based on current offset of xPixels
    		srcRect.left = Math.round(scaledRect.left + (-xPixelsOffset * (1.0f / scaleFactor)));
    		// get end position based on start and length of screen
    		srcRect.right = Math.round(srcRect.left + (minDesiredWidth / 2) * (1/scaleFactor));
        }
        
        /**
         * Scales the image to cover minDesiredWidth x minDesiredHeight, then crops the overflowing
         * dimension equally from both sides, in source pixels.
         */
        private void scaleImage() {
        	scaledRect = new Rect();
            // First scale to height
            scaleFactor = (float)minDesiredHeight / (float)srcImage.getHeight();
           // This will be new width
           if (srcImage.getWidth() * scaleFactor == minDesiredWidth) {
        	   LogUtils.log(TAG, "height scaled");
        	   scaledRect.top = 0;
        	   scaledRect.bottom = srcImage.getHeight();
        	   scaledRect.left = 0;
        	   scaledRect.right = srcImage.getWidth();
           }
           else if (srcImage.getWidth() * scaleFactor > minDesiredWidth) {
        	   LogUtils.log(TAG, "height scaled");
        	   scaledRect.top = 0;
        	   scaledRect.bottom = srcImage.getHeight();
        	   // Source width would go off to left and right
        	   int propWidthScale = Math.round(srcImage.getWidth() * scaleFactor);
        	   // Example: a 2000x1000 image on 960x800 gives scale 0.8 and scaled width 1600, so
        	   // extra = 640. That is 800 source pixels, so left = 400 and right = 1600.
        	   int extra = propWidthScale - minDesiredWidth;
        	   // calculate how much left/right should get dropped in actual image pixels
        	   int upscaleExtra = Math.round(extra * (1/scaleFactor));
        	   scaledRect.left = (upscaleExtra/2);
        	   scaledRect.right = srcImage.getWidth() - (upscaleExtra/2); 

           } 
           else {
        	   // At height scale the image is narrower than the target, so it is scaled to the
        	   // width instead and its height is cropped.
        	   scaleFactor = (float)minDesiredWidth / (float)srcImage.getWidth();
        	   LogUtils.log(TAG, "width scaled");
        	   // scaled width should be the same as minDesiredWidth
        	   if (srcImage.getHeight() * scaleFactor == minDesiredHeight) {
        		   scaledRect.top = 0;
        		   scaledRect.bottom = srcImage.getHeight();
        		   scaledRect.left = 0;
        		   scaledRect.right = srcImage.getWidth();
        	   }
        	   else {
            	   // Source height would go off to top and bottom
            	   scaledRect.left = 0;
            	   scaledRect.right = srcImage.getWidth();
            	   int propHeightScale = Math.round(srcImage.getHeight() * scaleFactor);
            	   int extra = propHeightScale - minDesiredHeight;
            	   // calculate how much top/bottom should get dropped in actual image pixels
            	   int upscaleExtra = Math.round(extra * (1/scaleFactor));
            	   scaledRect.top = (upscaleExtra/2);
            	   scaledRect.bottom = srcImage.getHeight() - (upscaleExtra/2); 
        	   }       	   
           }
           LogUtils.log(TAG, "scaleRect: " + scaledRect.toShortString());

        }
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			// Kept so drawFrame can lock the canvas.
			this.surfaceHolder = surfaceHolder;
			
			LogUtils.log(TAG, "onCreate");
			super.onCreate(surfaceHolder);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(mDraw);
			engines.remove(this);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			LogUtils.log(TAG,
					"onVisibilityChanged: " + Boolean.toString(visible));
			LogUtils.log(TAG, "surfaceJustChanged: "
					+ Boolean.toString(this.surfaceJustChanged));
			// After a surface change, onSurfaceChanged has already reloaded and drawn, so the
			// visibility event that follows skips a second reload.
			this.isVisible = visible;
			if (visible && !surfaceJustChanged) {
				// Reload the image and start drawing unless the surface change already did it
				calculateWidthRatio();
			}
			else {
				// Reached both when the engine is hidden and right after a surface change. Either
				// way the pending redraw is dropped.
				mHandler.removeCallbacks(mDraw);
			}
			super.onVisibilityChanged(visible);
			
			// One-shot flag, cleared by the first visibility event after a surface change.
			surfaceJustChanged = false;
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			LogUtils.log(TAG, "surfaceChanged: " + width + " x " + height);
			calculateWidthRatio();
			// Set after the reload so the next onVisibilityChanged skips repeating it.
			surfaceJustChanged = true;
			LogUtils.log(TAG, "surfaceJustChanged: "
					+ Boolean.toString(surfaceJustChanged));
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			LogUtils.log(TAG, "onSurfaceCreated");
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// With no holder, drawFrame skips locking the canvas.
			this.surfaceHolder = null;
			this.isVisible = false;
			mHandler.removeCallbacks(mDraw);
			onDestroy();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {
			super.onOffsetsChanged(xOffset, yOffset, xStep, yStep, xPixels,
					yPixels);
	        // Set position based on xPixels.
			this.xPixelsOffset = xPixels;

			// Recomputed before drawing so this frame uses the new offset.
			setSrcRect();
			drawFrame();
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
		}
		
		private void drawParallex(Canvas c) {
		    // The black fill shows wherever the bitmap does not cover destRect.
		    c.drawColor(Color.BLACK);
		    // Image will be scaled based on height and right-left positioning changed
		    c.drawBitmap(srcImage, srcRect, destRect, null);		

		}
		
		/**
		 * Draws once, then reschedules itself every 40 ms (about 25 fps) while visible. Removing
		 * first keeps at most one mDraw pending.
		 */
		private void drawFrame() {
			Canvas c = null;
			try {
				if (surfaceHolder != null) {
					c = surfaceHolder.lockCanvas();
					drawParallex(c);
				}
			} catch (Exception ex) {
				Log.e("example.LWPEngine.drawFrame()",
						"Exception in drawFrame()", ex);
			} finally {
				try {
					// Unlocks only a canvas that was actually locked.
					if (c != null && surfaceHolder != null) {
						surfaceHolder.unlockCanvasAndPost(c);
					}
				} catch (Exception ex) {
					Log.e("example.LWPEngine.drawFrame()",
							"Exception unlocking canvas", ex);
				}
			}
			mHandler.removeCallbacks(mDraw);
			if (isVisible) {
				mHandler.postDelayed(mDraw, 40);
			}
		}

	}
}
