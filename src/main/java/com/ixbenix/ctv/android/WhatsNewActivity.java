/*
 * Shows a what's-new screen with a skip and a tutorial button. Each click logs a click-stream
 * event. Skip closes this screen. Tutorial opens TutorialActivity for a result, and this screen
 * closes only when that returns RESULT_OK.
 */
package com.ixbenix.ctv.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class WhatsNewActivity extends Activity
{ 
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		setContentView(R.layout.layout_whats_new);
		
		Button btnSkip = (Button)findViewById(R.id.btn_skip);
		Button btnTutorial = (Button)findViewById(R.id.btn_tutorial);
		btnSkip.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Utilities.addUiEvent(ClickStream.WHATSNEW_SKIP);
				finish();				
			}
		});
		
		btnTutorial.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Utilities.addUiEvent(ClickStream.WHATSNEW_TUTORIAL);
				Intent intent = new Intent(TAContext.getAppContext(), TutorialActivity.class);
			    startActivityForResult(intent, 0);
			}
		});
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result other than RESULT_OK, including backing out of the tutorial, leaves this
        // screen open.
        if (resultCode == RESULT_OK)
        {
        	finish();
        }
    }

}
