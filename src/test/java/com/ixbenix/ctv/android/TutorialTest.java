/*
 * Walks the first-start path from the what's-new screen into the tutorial and moves through the
 * five slides by buttons and swipes. It closes the tutorial with Done, which also finishes what's
 * new once the result is passed back. Finally it reopens the tutorial from the map's menu and
 * leaves by Skip. assertSlide checks one slide's image, indicator and visible buttons, and swipe
 * fakes a horizontal touch gesture.
 */
package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import org.junit.Test;

/**
 * What's new at the first start leads to the tutorial, whose slides move by Next/Prev
 * and by swipes and which closes with Done (closing what's new too) or Skip; the map's menu
 * opens the tutorial as well.
 */
public class TutorialTest extends AppTest {
	@Test
	public void whatsNewLeadsToTheTutorialsSlides() throws Exception {
		setting("isRegistered", "true");
		MapActivity map = startApp();
		WhatsNewActivity whatsNew = next(map, WhatsNewActivity.class);
		whatsNew.findViewById(R.id.btn_tutorial).performClick();
		TutorialActivity tutorial = next(whatsNew, TutorialActivity.class);

		assertSlide(tutorial, 0, R.drawable.slide1, "skip next");
		tutorial.findViewById(R.id.btn_next).performClick();
		assertSlide(tutorial, 1, R.drawable.slide2, "prev next");
		// A right-to-left swipe advances a slide; the opposite direction goes back one.
		swipe(tutorial, 300, 40);
		assertSlide(tutorial, 2, R.drawable.slide3, "prev next");
		swipe(tutorial, 40, 300);
		assertSlide(tutorial, 1, R.drawable.slide2, "prev next");
		tutorial.findViewById(R.id.btn_prev).performClick();
		assertSlide(tutorial, 0, R.drawable.slide1, "skip next");
		for (int i = 0; i < 4; i++) {
			swipe(tutorial, 300, 40);
		}
		assertSlide(tutorial, 4, R.drawable.slide5, "prev done");
		// Swiping past the last slide leaves it in place.
		swipe(tutorial, 300, 40);
		assertSlide(tutorial, 4, R.drawable.slide5, "prev done");

		tutorial.findViewById(R.id.btn_done).performClick();
		assertTrue(tutorial.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
		// The tutorial's result is handed to what's new here, and what's new must finish on
		// receiving it.
		shadowOf(whatsNew).receiveResult(tutorial.getIntent(), Activity.RESULT_OK, null);
		assertTrue(whatsNew.isFinishing());

		shadowOf(map).clickMenuItem(R.id.mi_tutorial);
		TutorialActivity again = next(map, TutorialActivity.class);
		again.findViewById(R.id.btn_skip).performClick();
		assertTrue(again.isFinishing());
	}

	/** The slide shown, its indicator, and which of Skip, Prev, Next and Done are shown. */
	private static void assertSlide(TutorialActivity tutorial, int index, int slide, String buttons) {
		assertEquals(slide, shadowOf(((ImageView) tutorial.findViewById(R.id.iv_slides)).getDrawable()).getCreatedFromResId());
		// The checked radio button's id is compared with the slide index itself.
		assertEquals(index, ((RadioGroup) tutorial.findViewById(R.id.rg_tutorial_slides)).getCheckedRadioButtonId());
		String shown = "";
		int[] ids = { R.id.btn_skip, R.id.btn_prev, R.id.btn_next, R.id.btn_done };
		String[] names = { "skip", "prev", "next", "done" };
		for (int i = 0; i < ids.length; i++) {
			if (tutorial.findViewById(ids[i]).getVisibility() == View.VISIBLE) {
				// Names are joined in the fixed order skip, prev, next, done, with single spaces,
				// so the first slide gives "skip next".
				shown += (shown.isEmpty() ? "" : " ") + names[i];
			}
		}
		assertEquals(buttons, shown);
	}

	/** A quick horizontal fling across the slide. */
	private static void swipe(Activity screen, float fromX, float toX) {
		// All three events share one down time, their event times run 0, 20 and 40 ms after it,
		// and y stays fixed at 100.
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		// The move lands midway, for example (300 + 40) / 2 = 170.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}
}
