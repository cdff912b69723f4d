package com.ixbenix.ctv.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The Feedback menu screen: "like" leads to rating and sharing, "problem" to an e-mail to us.
 */
public class FeedbackActivity extends Activity {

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
		setContentView(R.layout.layout_feedback);

		findViewById(R.id.btn_like).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(FeedbackActivity.this, FeedbackActivity2.class));
			}
		});

		findViewById(R.id.btn_problem).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MenuItemsHandler.contactUs();
			}
		});

		findViewById(R.id.btn_map).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
