package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import trafficserver.TrafficServer;

/**
 * Each test class runs in a JVM of its own (see the pom), as the app runs in a process of its own.
 * The server stand-in is started on a free port of this machine and the app's URL settings point
 * at it; Robolectric stands in for the phone (device id, GPS).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected TrafficServer server;
	protected Application app;
	/**
	 * Every clip the shadow player prepares lasts this long; at 50 ms per step, one clip takes 4
	 * steps.
	 */
	protected static final int CLIP_MS = 200;
	/**
	 * A field, so JUnit's fresh instance per test starts the count at 0.
	 */
	protected final AtomicInteger clipsPlayed = new AtomicInteger();

	@Before
	public void startServerAndDevice() throws Exception {
		// Any value of SHOWLOG, even an empty one, sends the Android log to stdout.
		if (System.getenv("SHOWLOG") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
		// Port 0 lets the system pick a free port, so parallel runs do not clash.
		server = TrafficServer.start(0);
		app = RuntimeEnvironment.getApplication();
		// Paths are appended to base directly, so base must end in '/'. The keys below must be the
		// ones the app reads from "configurations".
		String base = server.getBaseUrl();
		app.getSharedPreferences("configurations", 0).edit()
				.putString("Url", base)
				.putString("config_server_url", base + "get_app_config")
				.putString("surveyBaseURL", base + "survey/")
				.putString("routeFinderURL", base + "find_routes")
				.putString("ClickStreamURL", base + "click_stream")
				.putString("surveyWebURL", base + "survey_web/")
				.putString("terms_url", base + "terms.htm")
				.putString("NewsFeedURL", base + "news.htm")
				.commit();
		// twitter4j's own settings point the Twitter API at the server stand-in.
		System.setProperty("twitter4j.restBaseURL", base + "twitter/1.1/");
		// JVM-wide and kept after the test; each @Before sets them again to the current server's
		// base.
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "twitter/oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "twitter/oauth/authorize");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "twitter/oauth/access_token");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		// Only enables the provider; fixes arrive only through gpsFix.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Every clip lasts CLIP_MS; the clips the player prepares are counted.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				clipsPlayed.incrementAndGet();
				// Duration CLIP_MS with no preparation delay; every data source counts, repeats of
				// one clip included.
				return new ShadowMediaPlayer.MediaInfo(CLIP_MS, 0);
			}
		});
	}

	@After
	public void stopServer() {
		// Removed before anything else, so a test that called refuseExit leaves no manager behind.
		if (System.getSecurityManager() != null) {
			System.setSecurityManager(null);
		}
		server.stop();
	}

	/** A setting, as the user or the server would have set it before the app starts. */
	protected void setting(String key, String value) {
		app.getSharedPreferences("configurations", 0).edit().putString(key, value).commit();
	}

	/**
	 * Starts the app from its launcher and waits out the splash screen; returns the map screen
	 * that WelcomeActivity asks for.
	 */
	protected MapActivity startApp() throws Exception {
		// setup() runs the activity up to resumed. 20 s allows the splash screen and its calls to
		// the server to finish.
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent map = waitForStartedActivity(welcome, 20000);
		// The intent WelcomeActivity sent is used as it is, extras included.
		return Robolectric.buildActivity(MapActivity.class, map).setup().get();
	}

	/** Runs the UI thread until the activity has started another one. */
	protected Intent waitForStartedActivity(Activity activity, long timeoutMs) throws InterruptedException {
		// Timed on the wall clock, since background threads progress only in real time.
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			step();
			// Each call takes the intent off the queue, so a later wait finds the next one, not
			// this one.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		// fail always throws; the return below only meets Java's rule that the method returns a
		// value.
		fail("No activity was started by " + activity.getClass().getSimpleName());
		return null;
	}

	/** Runs the UI thread until the condition holds (background threads talk to the server). */
	protected void waitUntil(java.util.concurrent.Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			step();
			// Checked after a step, so even a condition that already holds costs one step of at
			// least 50 ms.
			if (condition.call()) {
				return;
			}
		}
		fail("Timed out");
	}

	/**
	 * Builds the activity that from asked for, as Android would start it, after checking that it
	 * is the expected screen.
	 */
	protected <T extends Activity> T next(Activity from, Class<T> screen) throws InterruptedException {
		Intent intent = waitForStartedActivity(from, 10000);
		// Compares class names, so an intent for the wrong screen fails here instead of being
		// built.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// A copy: the screen may change its own intent, while the caller keeps the one it sent.
		return Robolectric.buildActivity(screen, new Intent(intent)).setup().get();
	}

	/** The dialog shown last, once the UI thread has run. */
	protected AlertDialog latestDialog() throws InterruptedException {
		// The step lets a dialog that was posted to the UI thread be shown first. The cast fails
		// when the latest dialog is not an AlertDialog.
		step();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Runs the UI thread for 50 ms of the phone's time (clips, timers) and of real time (threads). */
	protected void step() throws InterruptedException {
		// idleFor moves the phone's clock and runs what falls due; the sleep gives background
		// threads real time. A 200 ms clip ends after 4 steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(50);
	}

	/**
	 * A GPS fix at 15 m/s, as the phone's GPS reports it, a second of device time after the last
	 * one (the app asks for fixes a second apart; closer ones are dropped).
	 */
	protected void gpsFix(double lat, double lon) {
		// Device time moves on first, so this fix is never dropped as too close to the previous
		// one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// An accuracy of 10 m and a speed of 15 m/s, which is 54 km/h.
		location.setAccuracy(10);
		location.setSpeed(15);
		// The wall clock sets the fix time; elapsed realtime comes from the device clock that
		// idleFor advanced.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Delivers the fix to the app's listeners before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The app exits with System.exit, which would end the test's JVM: from here on it is refused
	 * (until the test ends) and counted.
	 */
	protected AtomicInteger refuseExit() {
		final AtomicInteger exits = new AtomicInteger();
		// JVM-wide; stopServer removes it after each test.
		System.setSecurityManager(new SecurityManager() {
			// Allows everything else, including stopServer setting the manager back to null.
			public void checkPermission(Permission permission) {
			}

			public void checkExit(int status) {
				exits.incrementAndGet();
				// Throwing cancels the exit; the exception reaches the app code that called
				// System.exit.
				throw new SecurityException("System.exit(" + status + ") refused by the test");
			}
		});
		return exits;
	}

	/**
	 * Plays the browser for a Twitter sign-in that the registration screen started: opens the
	 * authorization page on the server stand-in and returns the callback it redirects to, which
	 * Android hands to RegistrationActivity.
	 */
	protected Intent twitterCallback(Activity registration) throws Exception {
		Intent page = waitForStartedActivity(registration, 10000);
		// The message shows which intent was started instead.
		assertEquals(page.toString(), Intent.ACTION_VIEW, page.getAction());
		HttpURLConnection browser = (HttpURLConnection) new URL(page.getDataString()).openConnection();
		// Not followed, so that the 302 and its Location header, the ctv-oauth callback, can be
		// read.
		browser.setInstanceFollowRedirects(false);
		// getResponseCode sends the request.
		assertEquals(302, browser.getResponseCode());
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location")));
		// Resolved through the manifest, as the phone would route the callback.
		assertEquals(RegistrationActivity.class.getName(), app.getPackageManager().resolveActivity(callback, 0).activityInfo.name);
		return callback;
	}
}
