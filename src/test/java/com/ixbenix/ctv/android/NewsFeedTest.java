package com.ixbenix.ctv.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The map's optional button opens the news page of NewsFeedURL; with
 * isOptionalButtonEnabled false the button is not there.
 */
public class NewsFeedTest extends AppTest {
	@Test
	public void newsButtonOpensTheNewsPage() throws Exception {
		// With both of these set, no welcome screens are queued ahead of the news page.
		setting("isRegistered", "true");
		setting("isWhatsNewShown", "true");
		MapActivity map = startApp();
		Button news = (Button) map.findViewById(R.id.ImageButtonCheckNews);
		assertEquals(View.VISIBLE, news.getVisibility());
		assertEquals("News", news.getText().toString());

		news.performClick();
		NewsFeedActivity feed = next(map, NewsFeedActivity.class);
		// The page is news.htm under the test server's base URL.
		assertEquals(server.getBaseUrl() + "news.htm", shadowOf((WebView) feed.findViewById(R.id.webView1)).getLastLoadedUrl());
		feed.findViewById(R.id.btn_map).performClick();
		assertTrue(feed.isFinishing());

		// The setting is read only on a new start through WelcomeActivity, so it is changed here
		// before the second start.
		setting("isOptionalButtonEnabled", "false");
		for (int ms = 0; ms <= CLIP_MS; ms += 50) {
			step(); // the welcome clip ends before the next start queues another (see SurveyTest.clipsEnd)
		}
		MapActivity again = next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), MapActivity.class);
		assertEquals(View.GONE, again.findViewById(R.id.ImageButtonCheckNews).getVisibility());
	}
}
