package com.ixbenix.ctv.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the survey filled in on the way out of the app (extra "target" =
 * TAVolatileActivityParams.SURVEY_EXIT_APP_QUESTIONS), then exits the app on Done.
 */
public class RegistrationSurveyActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		// GUIUtilities.exitApp finishes the current activity.
		TAContext.setCurrentActivity(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAContext.setCurrentActivity(this);
		// Window features must be requested before setContentView; Android throws once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// With this flag and the next, the survey shows over the lock screen and dismisses a lock
		// screen that is not secure.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.layout_browser_intent);

		WebView webView = (WebView) findViewById(R.id.webView1);
		// The survey's pages stay inside this screen.
		webView.setWebViewClient(new WebViewClient());
		// The page is the configured base URL, then the hashed device id, then ".htm", so each
		// device gets its own page.
		webView.loadUrl(TAConfigurations.getConfigurations().getString("surveyWebURL") + TAContext.getHashedDeviceID() + ".htm");

		findViewById(R.id.btn_map).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Done leaves the whole app, not just this screen.
				GUIUtilities.exitApp();
			}
		});
	}
}
