/*
 * Shows a full-screen traffic alert, even over the lock screen, and closes itself with a fade
 * after five seconds. onCreate takes a TrafficState.Alert and an optional drawable id from the
 * launching intent. It shows either that drawable or a background image from the app's files
 * directory, joins the alert's text lines into one label and sets the static isAlertRed. A seek
 * bar and the hardware volume keys both drive the DTMF audio stream.
 */
package com.ixbenix.ctv.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

public class AlertActivity extends Activity {

	private SeekBar volumeSeekbar = null;
	private AudioManager audioManager = null;
	/**
	 * Reset to false at the start of every onCreate and set true when the background image name
	 * lacks "green". Being static, it reflects the most recently created alert.
	 */
	public static boolean isAlertRed = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean eventConsumed = true;
		// Volume keys step the DTMF stream by one, then set the seek bar from the volume read
		// back, so the bar shows the stream's actual level. They return true to consume the key;
		// any other key returns false and goes to default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			audioManager.setStreamVolume(AudioManager.STREAM_DTMF,
					audioManager.getStreamVolume(AudioManager.STREAM_DTMF) - 1, 0);
			volumeSeekbar.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_DTMF));
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			audioManager.setStreamVolume(AudioManager.STREAM_DTMF,
					audioManager.getStreamVolume(AudioManager.STREAM_DTMF) + 1, 0);
			volumeSeekbar.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_DTMF));
			break;
		default:
			eventConsumed = false;
		}
		// Other keys are swallowed as well; the alert closes itself
		return eventConsumed;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			// requestWindowFeature has to run before setContentView, because Android rejects
			// window features once content is set.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			this.setContentView(R.layout.layout_alert);

			this.overridePendingTransition(R.anim.fadein, R.anim.fadeout);

			isAlertRed = false;

			setVolumeControlStream(AudioManager.STREAM_DTMF);
			initVolumeControls();		

			TrafficState.Alert alert = (TrafficState.Alert) getIntent().getSerializableExtra("alert");
			int id = getIntent().getIntExtra("pngResourceId", 0);

			if (alert != null) {
				String img = alert.getBgimage();

				Bitmap compactMapBackgroundBitmap = null;
				
				ImageView imView = (ImageView) findViewById(R.id.AlertImageView);
				
				// A non-zero pngResourceId picks a bundled drawable. 0, the default when the extra
				// is absent, loads the file named by getBgimage() instead.
				if (id != 0) {
					imView.setImageResource(id);
				}else{
					File compactMapBackgroundImageFile = new File(TAContext.getAppContext()
							.getFilesDir(), img);

				compactMapBackgroundBitmap = BitmapFactory
						.decodeFile(compactMapBackgroundImageFile
								.getAbsolutePath());
				compactMapBackgroundBitmap = compactMapBackgroundBitmap.copy(
						compactMapBackgroundBitmap.getConfig(), true);
				
				imView.setImageBitmap(compactMapBackgroundBitmap);
				}
				
				TrafficState.Text[] texts = alert.getText();
				
				if (img.indexOf("green") == -1) {
					isAlertRed = true;
				}
				
				String alertTxt = "";
				// Each line is followed by a newline, so lines "A" and "B" give "A\nB\n".
				for (int i = 0; i < texts.length; i++) {
					alertTxt = alertTxt + texts[i].getLine();
					alertTxt = alertTxt + "\n";
				}
				TextView tv = (TextView) findViewById(R.id.AlertTextView);
				tv.setText(alertTxt);
				
			}
		} catch (Throwable tr) {
		}

		// Scheduled after the try block, so the five-second auto-close still runs when setup
		// throws. The sleep runs off the UI thread and onPostExecute runs on it; an interrupted
		// sleep still reaches onPostExecute, only sooner.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException ie) {
				} catch (Throwable tr) {
					return tr;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				MapActivity.isPlayLastAlertEnabled = true;
				AlertActivity.this.finish();
				AlertActivity.this.overridePendingTransition(R.anim.fadein,
						R.anim.fadeout);
			}
		}.execute((Object[]) null);
	}

	private void initVolumeControls() {
		try {
			volumeSeekbar = (SeekBar) findViewById(R.id.sb_volume_rocker);
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			volumeSeekbar.setMax(audioManager
					.getStreamMaxVolume(AudioManager.STREAM_DTMF));
			volumeSeekbar.setProgress(audioManager
					.getStreamVolume(AudioManager.STREAM_DTMF));

			volumeSeekbar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						public void onStopTrackingTouch(SeekBar seekBar) {
						}

						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						// Also fires when onKeyDown calls setProgress, which writes the same
						// volume back. Flag 0 shows no system volume UI.
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							audioManager.setStreamVolume(
									AudioManager.STREAM_DTMF, progress, 0);
						}
					});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
