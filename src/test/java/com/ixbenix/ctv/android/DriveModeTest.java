package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ToggleButton;

import java.time.Duration;

import org.junit.Test;

/**
 * Drive mode: the mode buttons, the guide on first use (whose toggle sets
 * EnableDriveMode), and the drive-mode timer, which switches only when EnableDriveMode is on.
 */
public class DriveModeTest extends AppTest {
	@Test
	public void buttonsGuideAndTimerSwitchModes() throws Exception {
		// The timeout is 5 s, so 4 s of idling stays in map mode and 4 + 2 = 6 s switches to drive
		// mode.
		setting("DriveModeTimeout", "5");
		MapActivity map = startApp();
		map.findViewById(R.id.btn_map_mode).performClick();
		assertDriveMode(map, true);
		DriveModeGuideActivity guide = next(map, DriveModeGuideActivity.class);
		ToggleButton auto = (ToggleButton) guide.findViewById(R.id.tb_auto_drive_mode);
		assertFalse(auto.isChecked());
		// This drains the queued screens so that the assertNull below sees only what the timer
		// starts.
		while (shadowOf(map).getNextStartedActivity() != null) {
			// the welcome sequence's screens
		}
		// The toggle starts unchecked, so one click checks it. Done then saves EnableDriveMode as
		// "true".
		auto.performClick();
		guide.findViewById(R.id.btn_done).performClick();
		assertEquals("true", TAConfigurations.getConfigurations().getString("EnableDriveMode"));

		// Back to the map; the timer goes to drive mode after DriveModeTimeout seconds, without the guide.
		map.findViewById(R.id.btn_drive_mode).performClick();
		assertDriveMode(map, false);
		idle(4);
		assertDriveMode(map, false);
		idle(2);
		assertDriveMode(map, true);
		assertNull(shadowOf(map).getNextStartedActivity());

		// With EnableDriveMode off (the settings screen), the timer leaves the map alone.
		TAConfigurations.getConfigurations().setString("EnableDriveMode", "false");
		map.findViewById(R.id.btn_drive_mode).performClick();
		idle(6);
		assertDriveMode(map, false);
	}

	/**
	 * This advances the main looper's clock, running the posted timers that fall due within that
	 * time.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Drive mode shows driveModeON and hides the content and the mode button. Map mode is the
	 * reverse.
	 */
	private static void assertDriveMode(MapActivity map, boolean drive) {
		assertEquals(drive ? View.VISIBLE : View.GONE, map.findViewById(R.id.driveModeON).getVisibility());
		assertEquals(drive ? View.GONE : View.VISIBLE, map.findViewById(R.id.content).getVisibility());
		assertEquals(drive ? View.GONE : View.VISIBLE, map.findViewById(R.id.btn_map_mode).getVisibility());
	}
}
