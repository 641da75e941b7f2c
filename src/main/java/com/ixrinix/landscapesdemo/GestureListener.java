package com.ixrinix.landscapesdemo;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Hands a single tap on the settings screen to PreferencesActivity, which shows the next image.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {
	private final PreferencesActivity activity;

	public GestureListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return activity.onSingleTapUp(e);
	}
}
