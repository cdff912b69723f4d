package com.ixbenix.ctv.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the news page named by the setting "NewsFeedURL".
 */
public class NewsFeedActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		TAContext.setCurrentActivity(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAContext.setCurrentActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.layout_newsfeed);

		WebView webView = (WebView) findViewById(R.id.webView1);
		// Links open inside this screen, not in the browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(TAConfigurations.getConfigurations().getString("NewsFeedURL"));

		findViewById(R.id.btn_map).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
