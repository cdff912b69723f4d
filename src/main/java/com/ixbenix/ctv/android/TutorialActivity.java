/*
 * Shows a swipeable tutorial slideshow. It collects drawables named slide1 to slide10, leaving out
 * the first three when configuration disables their features. A row of radio buttons marks the
 * current slide. Next and Previous, or left and right swipes, move between slides while the
 * visible buttons follow the position. Done and Skip log their event, return RESULT_OK and close
 * the activity.
 */
package com.ixbenix.ctv.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

public class TutorialActivity extends Activity implements SimpleGestureFilter.SimpleGestureListener {

	private Button buttonNext;
	private Button buttonPrevious;
	private Button buttonDone;
	private Button buttonSkip;
	private ImageView imageViewSlides;
	private RadioGroup radioGroupTutorialSlides;

	/**
	 * Drawable ids of the slides in display order; an index here matches currentSlideNo and the
	 * radio button id.
	 */
	private ArrayList<Integer> slideIds;
	private int maxNoSlides;
	private boolean showNotification = true;
	private SimpleGestureFilter detector;

	/**
	 * Index into slideIds, kept between 0 and maxNoSlides - 1 by next and previous.
	 */
	private int currentSlideNo = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Keeps the screen on and lets the tutorial appear over the lock screen, dismissing a
		// non-secure keyguard.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		setContentView(R.layout.layout_tutorial);
		// Receives every touch through dispatchTouchEvent and reports swipes back to onSwipe.
		detector = new SimpleGestureFilter(this, this);
		radioGroupTutorialSlides = (RadioGroup) findViewById(R.id.rg_tutorial_slides);
		slideIds = new ArrayList<Integer>();

		// Looks up slide1 to slide10. Slides 1 and 2 are left out when their feature is disabled,
		// and slide3 when the route finder is hidden.
		for (int i = 0; i < 10; i++) {
			String slideName = "slide" + (i+1);

			if ((slideName.equalsIgnoreCase("slide1") && !TAConfigurations.getConfigurations().getBoolean("EnableGasPrice"))
					|| (slideName.equalsIgnoreCase("slide2") && !TAConfigurations.getConfigurations().getBoolean("TravelTimeMinsEnabled"))
					|| (slideName.equalsIgnoreCase("slide3") && TAConfigurations.getConfigurations().getBoolean("HideRouteFinder")))
				continue;

			int id = getResources().getIdentifier(slideName, "drawable", getPackageName());
			// getIdentifier returns 0 for a missing drawable, so absent slides leave no gap. With
			// slide1 disabled and slide4 missing, slide2 lands at index 0 and slide5 at index 2.
			if (id != 0) {
				slideIds.add(id);
			}
		}

		maxNoSlides = slideIds.size();

		// One non-clickable radio button per slide acts as a page indicator. Its id is its index,
		// so check(currentSlideNo) marks the current slide.
		RadioButton[] radioButton = new RadioButton[maxNoSlides];

		for (int i = 0; i < radioButton.length; i++) {
			radioButton[i] = new RadioButton(this);
			radioButton[i].setId(i);
			radioButton[i].setClickable(false);
			radioGroupTutorialSlides.addView(radioButton[i]);
		}

		buttonNext = (Button) findViewById(R.id.btn_next);
		buttonPrevious = (Button) findViewById(R.id.btn_prev);
		buttonDone = (Button) findViewById(R.id.btn_done);
		buttonSkip = (Button) findViewById(R.id.btn_skip);

		// initially hide the previous and done buttons
		buttonPrevious.setVisibility(View.GONE);
		buttonDone.setVisibility(View.GONE);

		imageViewSlides = (ImageView) findViewById(R.id.iv_slides);
		// Expects at least one slide; slideIds.get(0) throws on an empty list.
		imageViewSlides.setImageResource(slideIds.get(currentSlideNo));
		radioGroupTutorialSlides.check(currentSlideNo);

		buttonNext.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				next();
			}
		});

		buttonPrevious.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				previous();
			}
		});

		// Done and Skip both return RESULT_OK; only the logged event differs.
		buttonDone.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				try {
					Utilities.addUiEvent(ClickStream.TUTORIAL_DONE);
					TutorialActivity.this.setResult(Activity.RESULT_OK);
					TutorialActivity.this.finish();
				} catch (Throwable t) {
					GUIUtilities.showError("Error initiating exiting TutorialPagerActivity!", t);
				}
			}
		});

		buttonSkip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					Utilities.addUiEvent(ClickStream.TUTORIAL_SKIP);
					TutorialActivity.this.setResult(Activity.RESULT_OK);
					TutorialActivity.this.finish();
				} catch (Throwable t) {
					GUIUtilities.showError("Error initiating exiting TutorialPagerActivity!", t);
				}
			}
		});
	}

	/**
	 * Does nothing on the last slide. Leaving slide 0 hides Skip and shows Previous, and arriving
	 * on the last slide swaps Next for Done. With a single slide, next never advances, so Done
	 * stays hidden and Skip is the only way out.
	 */
	private void next() {
		try {
			if (currentSlideNo != maxNoSlides - 1) {
				Utilities.addUiEvent(ClickStream.TUTORIAL_NEXT);
				currentSlideNo++;

				buttonPrevious.setVisibility(View.VISIBLE);
				buttonSkip.setVisibility(View.GONE);
				imageViewSlides.setImageResource(slideIds.get(currentSlideNo));

				radioGroupTutorialSlides.check(currentSlideNo);

				if (currentSlideNo == maxNoSlides - 1) {
					buttonNext.setVisibility(View.GONE);
					buttonDone.setVisibility(View.VISIBLE);
				}
			}
		} catch (Throwable t) {
			GUIUtilities.showError("Error initiating exiting TutorialPagerActivity!", t);
		}
	}

	/**
	 * Does nothing on slide 0. Stepping back always restores Next and hides Done, and reaching
	 * slide 0 brings back Skip in place of Previous.
	 */
	private void previous() {
		try {
			if (currentSlideNo >= 1) {
				Utilities.addUiEvent(ClickStream.TUTORIAL_PREVIOUS);
				currentSlideNo--;

				buttonNext.setVisibility(View.VISIBLE);
				buttonDone.setVisibility(View.GONE);

				if (currentSlideNo < 1) {
					buttonPrevious.setVisibility(View.GONE);
					buttonSkip.setVisibility(View.VISIBLE);
				}

				imageViewSlides.setImageResource(slideIds.get(currentSlideNo));
				radioGroupTutorialSlides.check(currentSlideNo);
			}
		} catch (Throwable t) {
			GUIUtilities.showError("Error initiating exiting TutorialPagerActivity!", t);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent me) {
		// Every touch goes to the gesture filter before normal dispatch, so a swipe over the image
		// or buttons is still seen. The super call keeps button clicks working.
		this.detector.onTouchEvent(me);
		return super.dispatchTouchEvent(me);
	}

	@Override
	public void onSwipe(int direction) {
		switch (direction) {
			// A swipe left means next and a swipe right previous. Other directions are ignored.
			case SimpleGestureFilter.SWIPE_LEFT:
				next();
				break;
			case SimpleGestureFilter.SWIPE_RIGHT:
				previous();
				break;
		}
	}

	@Override
	public void onDoubleTap() {
	}

}
