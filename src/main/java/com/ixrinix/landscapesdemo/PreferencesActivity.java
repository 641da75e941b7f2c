/*
 * Lets the user choose which numbered wallpaper image to show and whether to pick one at random,
 * and saves the choice to the shared preferences the wallpaper service listens on. onCreate loads
 * the saved values into currentImageNum and the checkbox, then wires four buttons: OK writes both
 * keys as strings and closes, while the other three open market URIs. Screen touches go to a
 * GestureDetector, and onSingleTapUp steps currentImageNum through 1..numImages and refreshes the
 * preview. The preview picks the _land or _port drawable by the same ratio test the wallpaper
 * engine uses.
 */
package com.ixrinix.landscapesdemo;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

public class PreferencesActivity extends Activity {
	GestureDetector gestures;
	Button okButton;
	Button rateButton;
	Button upgradeButton;
	Button moreButton;
	ImageView imagePreview;
	CheckBox chkRandom;
	int currentImageNum;
	int numImages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pref_layout);
		chkRandom = findViewById(R.id.chkRandom);

		// Must follow the chkRandom lookup, since it sets that checkbox's checked state.
		initPreferences();

		gestures = new GestureDetector(new GestureListener(this));

		okButton = findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HandleButtonClick(v);
			}
		});

		rateButton = findViewById(R.id.rateButton);
		rateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HandleRateClick(v);
			}
		});
		
		moreButton = findViewById(R.id.moreButton);
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HandleMoreClick(v);
			}
		});
		
		upgradeButton = findViewById(R.id.upgradeButton);
		upgradeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HandleUpgradeClick(v);
			}
		});

		imagePreview = findViewById(R.id.imagePreview);
		imagePreview.setImageResource(getImageResourceId());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity-level touches go to the detector; its return value decides whether the event
		// counts as consumed.
		return this.gestures.onTouchEvent(event);
	}
	
    private void openActionView(String action) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(action)));
    }

    private void HandleMoreClick(View v) {
    	openActionView("market://search?q=pub:Example Publisher");
    }

    private void HandleRateClick(View v) {
    	openActionView("market://details?id=com.example.landscapesdemo");
    }

    private void HandleUpgradeClick(View v) {
    	// Open upgrade link to full version
    	openActionView("market://details?id=com.example.landscapes");
    }

    private void HandleButtonClick(View v) {
    	// Uses the same preference file and keys that the wallpaper engine reads in
    	// loadCurrentImage; the commit fires the service's change listener, so running engines
    	// reload at once.
    	SharedPreferences prefs = getApplicationContext().getSharedPreferences(getApplicationContext().getString(R.string.shared_pref_name), MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("currentImage", Integer.toString(currentImageNum));
		editor.putString("random", Boolean.toString(chkRandom.isChecked()));
		editor.commit();
		this.finish();
	}

	private void initPreferences() {
		SharedPreferences prefs = getApplicationContext()
				.getSharedPreferences(
						getApplicationContext()
								.getString(R.string.shared_pref_name), MODE_PRIVATE);

		// Values are stored as strings; a non-numeric value makes parseInt throw here.
		currentImageNum = Integer.parseInt(prefs.getString("currentImage", "1"));
        String checked = prefs.getString("random", "false");
        // An empty stored value is read as unchecked.
        if (checked.equalsIgnoreCase(""))
            checked = "false";
        chkRandom.setChecked(Boolean.parseBoolean(checked));
        this.numImages = Integer.parseInt(getApplicationContext().getString(
				R.string.numImages));
	}

	/**
	 * Wraps after the last image: with numImages 5, a tap at 5 goes back to 1.
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		currentImageNum++;
		if (currentImageNum > numImages)
			currentImageNum = 1;
		imagePreview.setImageResource(getImageResourceId());
		return true;
	}

	private int getImageResourceId() {
		String imgFile;
		// Figure out what image should be displayed
		final DisplayMetrics metrics = new DisplayMetrics();
		final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		// Retrieve information about the current screen
		display.getMetrics(metrics);
		// Save current height
		float minDesiredHeight = display.getHeight();
		// Figure out the dest width which is 2x screen width
		float minDesiredWidth = display.getWidth() * 2;
		// Figure out the ratio of the width to height
		float widthRatio = minDesiredWidth / minDesiredHeight;
		// Twice the width over the height exceeds 2 only when width is greater than height:
		// 1280x720 gives 3.56 (_land), 720x1280 gives 1.125 (_port), and a square screen gives
		// exactly 2 (_port).
		if (widthRatio > 2) {
			imgFile = "image" + currentImageNum + "_land";
		}
		else {
			imgFile = "image" + currentImageNum + "_port";
		}
		// Looks the name up among drawables; a name with no matching drawable yields 0.
		return LiveWallpaperService.getResId(imgFile);
	}
	
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
}
