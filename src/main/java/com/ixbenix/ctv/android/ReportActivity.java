/*
 * Shows a report screen where a driver taps one button to report an accident, construction, slow
 * traffic or a wrong alert, or to call in. Each report button logs a UI event, posts the matching
 * numeric code through ServerDelegate on a new thread, and then calls showReportAppreciationText,
 * which swaps the buttons for a thank-you text and closes the screen 3 s later. If nothing is
 * pressed, the idle timer set in onCreate closes the screen after 5 s. The call button either
 * queues spoken instructions and opens VoiceRecorderActivity, or posts a CALL request and dials a
 * configured number with the speakerphone on.
 */
package com.ixbenix.ctv.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class ReportActivity extends Activity {
	/**
	 * Report-type codes passed as the first argument to ServerDelegate.postUserCallRequest; each
	 * button sends exactly one of them, always with an empty second argument.
	 */
	private static final int CALL = 1;
	private static final int ACCIDENT = 2;
	private static final int CONSTRUCTION = 3;
	private static final int SLOW_TRAFFIC = 4;
	private static final int WRONG_ALERT = 5;

	/**
	 * Idle-close timer created in onCreate; showReportAppreciationText cancels it, so only the
	 * shorter post-report close can end the screen.
	 */
	private Timer reportTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without an app context, the activity starts a new instance of itself by class name and
		// finishes this one, so none of the UI below is built in that case.
		if(TAContext.getAppContext() == null) {
			Intent __intent = new Intent();
			__intent.setClassName(getBaseContext(), ReportActivity.class.getName());
			startActivity(__intent);
			finish();
		} else {
	        TAContext.setCurrentActivity(this);
			
	        // requestWindowFeature must run before setContentView, otherwise Android throws when
	        // the feature is requested.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        // These three flags keep the screen lit and let it appear over the lock screen without
	        // unlocking first.
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			
			setContentView(R.layout.layout_report);
			
			int __delay = 5000;
			
			// A 1 ms period would repeat, but the task cancels its own timer on the first run, so
			// it acts as a one-shot delay.
			int __period = 1;
			
			reportTimer = new Timer();
			
			// This timer closes the screen 5000 ms after it opens if nothing is pressed. The task
			// cancels its timer when it fires, so finish() is called once and the timer's thread
			// ends.
			reportTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					reportTimer.cancel();
					finish();
				}					
			}, __delay, __period);
			
			// The server post runs on its own thread so the network call stays off the UI thread;
			// the thank-you text appears at once without waiting for it, and any failure is only
			// reported through GUIUtilities.showError.
			findViewById(R.id.btn_accident).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utilities.addUiEvent(ClickStream.REPORT_ACCIDENT);
					
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								ServerDelegate.postUserCallRequest(ACCIDENT, "");
							} catch(Throwable th) {
								GUIUtilities.showError("Error posting user call request: ACCIDENT!", th);
							}
						}
					});
					
					t.start();
					
					showReportAppreciationText();
				}
			});
			
			findViewById(R.id.btn_call_to_report).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The VoiceRecordingEnabled setting decides between the voice-recording path
					// and the phone-call path.
					if(TAConfigurations.getConfigurations().getBoolean("VoiceRecordingEnabled")){
						Utilities.addUiEvent(ClickStream.REPORT_VOICE_RECORD_START);
						
						//Play Voice Recording Description
						if(TAConfigurations.getConfigurations().getInt("PlayLongVoiceRecordDescriptionCount") <TAConfigurations.getConfigurations().getInt("PlayLongVoiceRecordDescriptionCountMax")){
							String longDescriptionFile=TAConfigurations.getConfigurations().getString("LongVoiceRecordDescriptionMp3");
							String voiceBeepFile=TAConfigurations.getConfigurations().getString("VoiceRecordBeepMp3");
							// A null or empty description name falls back to welcome_mute.mp3; the
							// beep name has no fallback.
							if(longDescriptionFile==null || longDescriptionFile.equals("")){
								longDescriptionFile="welcome_mute.mp3";
							}
							
							try {
								// Queued files are cleared first, then the description is added
								// ahead of the beep so it plays first.
								TAAlerts.clearFilesToPlay();
								TAAlerts.addClipToClipsStack(TAAlerts.getAlert(longDescriptionFile));
								TAAlerts.addClipToClipsStack(TAAlerts.getAlert(voiceBeepFile));
								// The counter is stored with setString and read back with getInt;
								// it is raised only when both clips were added without a
								// TAException.
								TAConfigurations.getConfigurations().setString("PlayLongVoiceRecordDescriptionCount", String.valueOf((TAConfigurations.getConfigurations().getInt("PlayLongVoiceRecordDescriptionCount") + 1)));
							} catch (TAException e) {
								e.printStackTrace();
							}
						}
						else if(TAConfigurations.getConfigurations().getInt("PlayShortVoiceRecordDescriptionCount") <TAConfigurations.getConfigurations().getInt("PlayShortVoiceRecordDescriptionCountMax")){
							String shortDescriptionFile=TAConfigurations.getConfigurations().getString("ShortVoiceRecordDescriptionMp3");
							String voiceBeepFile=TAConfigurations.getConfigurations().getString("VoiceRecordBeepMp3");
							if(shortDescriptionFile==null || shortDescriptionFile.equals("")){
								shortDescriptionFile="welcome_mute.mp3";
							}
							try {
								TAAlerts.clearFilesToPlay();
								TAAlerts.addClipToClipsStack(TAAlerts.getAlert(shortDescriptionFile));
								TAAlerts.addClipToClipsStack(TAAlerts.getAlert(voiceBeepFile));
								TAConfigurations.getConfigurations().setString("PlayShortVoiceRecordDescriptionCount", String.valueOf((TAConfigurations.getConfigurations().getInt("PlayShortVoiceRecordDescriptionCount") + 1)));
							} catch (TAException e) {
								e.printStackTrace();
							}
						}else{
							// This branch does not clear earlier queued files and ignores a
							// TAException.
							String voiceBeepFile=TAConfigurations.getConfigurations().getString("VoiceRecordBeepMp3");
							try {
								TAAlerts.addClipToClipsStack(TAAlerts.getAlert(voiceBeepFile));
							} catch (TAException e) {}
						}
						try {
							// The 1 s pause runs on the click's thread before the recorder screen
							// opens.
							Thread.sleep(1000);
						} catch (InterruptedException e) {}
						
						showVoiceRecord();
					}
					else{						
						Utilities.addUiEvent(ClickStream.REPORT_CALL);
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									ServerDelegate.postUserCallRequest(CALL, "");
								} catch(Throwable th) {
									GUIUtilities.showError("Error posting user call request: CALL!", th);
								}
							}
						});
						
						t.start();
						
						// The screen is asked to close before the dial intent is started, so the
						// call does not return to this screen.
						finish();
						
						String __topSecretPhoneNo = TAConfigurations.getConfigurations().getString("ta_phone_no");
						
						// A null or empty ta_phone_no falls back to the built-in number.
						if(__topSecretPhoneNo == null || "".equals(__topSecretPhoneNo))
							__topSecretPhoneNo = "15550100000"; // Just in case
						
						String __urlStr = "tel:" + __topSecretPhoneNo;
		
						// ACTION_CALL dials immediately with no confirmation step and needs the
						// CALL_PHONE permission.
						Intent __intent = new Intent(Intent.ACTION_CALL, Uri.parse(__urlStr));
		
						((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(true);
						
						startActivity(__intent);
					}
				}
			});
			
			// Same post-then-thank pattern as the accident button, sending CONSTRUCTION.
			findViewById(R.id.btn_construction).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utilities.addUiEvent(ClickStream.REPORT_CONSTRUCTION);
					
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								ServerDelegate.postUserCallRequest(CONSTRUCTION, "");
							} catch(Throwable th) {
								GUIUtilities.showError("Error posting user call request: CONSTRUCTION!", th);
							}
						}
					});
					
					t.start();
					
					showReportAppreciationText();
				}
			});
			
			// Same pattern, sending SLOW_TRAFFIC.
			findViewById(R.id.btn_slow_traffic).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utilities.addUiEvent(ClickStream.REPORT_SLOWTRAFFIC);
					
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								ServerDelegate.postUserCallRequest(SLOW_TRAFFIC, "");
							} catch(Throwable th) {
								GUIUtilities.showError("Error posting user call request: SLOW_TRAFFIC!", th);
							}
						}
					});
					
					t.start();
					
					showReportAppreciationText();
				}
			});
			
			// Same pattern, sending WRONG_ALERT.
			findViewById(R.id.btn_wrong_alert).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utilities.addUiEvent(ClickStream.REPORT_WRONGALERT);
					
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								ServerDelegate.postUserCallRequest(WRONG_ALERT, "");
							} catch(Throwable th) {
								GUIUtilities.showError("Error posting user call request: WRONG_ALERT!", th);
							}
						}
					});
					
					t.start();
					
					showReportAppreciationText();
				}
			});
		}
	}
	
	private void showVoiceRecord(){
		// The intent is built on the application context but started from this activity.
		Intent __intent = new Intent(TAContext.getAppContext(), VoiceRecorderActivity.class);

		startActivity(__intent);
	}
	
	/**
	 * Cancels the idle timer and replaces it with a 3000 ms close, so the screen finishes 3 s
	 * after a report rather than 5 s after opening. The new timer cancels itself when it fires.
	 */
	protected void showReportAppreciationText() {
		reportTimer.cancel();
		
		int __delay = 3000;
		
		int __period = 1;
		
		Timer __tmr = new Timer();
		
		__tmr.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				__tmr.cancel();
				finish();
			}					
		}, __delay, __period);
		
		// Hiding report_buttons after showing the configured ReportAppreciationText leaves no
		// button to press again during the 3 s before closing.
		TextView __tv = (TextView)findViewById(R.id.tv_report_appreciation_text);
		
		__tv.setVisibility(View.VISIBLE);
		
		__tv.setText(TAConfigurations.getConfigurations().getString("ReportAppreciationText"));
		
		findViewById(R.id.report_buttons).setVisibility(View.GONE);
	}
	
	// Back key closes the report screen
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is handled; the method returns false for every key, so even back is
		// reported as not consumed.
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				finish();
			} catch(Throwable th) {
				GUIUtilities.showError("Error going to map!", th);
			}
			
			break;
		}

		return false;
	}
}
