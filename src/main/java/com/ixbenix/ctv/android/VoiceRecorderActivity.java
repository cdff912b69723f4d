/*
 * Records a voice message of up to 30 seconds into a WAV file on external storage, then uploads it
 * or throws it away. Opening the screen starts recording at once. Before that, music playing
 * elsewhere is paused or muted, and an intro clip may be queued. A countdown timer that ticks
 * every 100 ms updates the time text and the level image, and counts loud ticks. When it finishes,
 * whether by timeout or through stopRecording, it stops the recorder and asks the user to send or
 * record again. Sending uploads the file only if the loud-tick count and the time flag both pass
 * configured limits.
 */
package com.ixbenix.ctv.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Date;

public class VoiceRecorderActivity extends Activity 
{
    private static final String LOG_TAG = "AudioRecordTest";
    /**
     * Static, so the path set by startRecording is still there when the send handler builds the
     * File to upload or delete.
     */
    private static String mFileName = null;
    private static boolean isMusicPaused = false;
    private static boolean isMusicMuted = false;

    private static AudioManager am;
    private ExtAudioRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    private Button mSendButton = null;
    private TextView mTimerTextView = null;
    private CountDownTimer mTimer;
    /**
     * Set by onTick once the remaining milliseconds drop below the configured
     * VoiceRecordMinimumTime. Sending requires this flag.
     */
    private boolean isRecordingLongerThanFiveSeconds = false;
    private boolean isRecordingEmpty = true;

    /**
     * Despite the name, this counts 100 ms ticks whose amplitude reached
     * VoiceRecordMinimumAmplitude, not seconds.
     */
    private int secondsUserIsSpeaking;
    private ImageView mVoiceFrequencyImageView = null;

    /**
     * True means the next onRecord call starts a recording. onRecord, onFinish and the send
     * handler each flip it.
     */
    protected boolean mStartRecording;

    /**
     * When called from the dialog's Record button, onFinish has already flipped the flag back to
     * true, so this branch starts a new recording.
     */
    private void onRecord() {
        if (mStartRecording) {
            pauseMusicIfPlaying();
            startRecording();
            mStartRecording = !mStartRecording;
        } else {
            continueMusicIfPaused();
            stopRecording();
        }
    }

    private void startRecording() 
    {
	Date d = new Date();
	// The millisecond timestamp makes each recording's file name unique, for example
	// recording_1700000000000.wav.
	mFileName = Environment.getExternalStorageDirectory().getAbsolutePath(); 
	mFileName += "/recording_" + d.getTime() + ".wav";

	// Both flags are reset so a second take after the dialog is judged only on its own ticks.
	isRecordingEmpty = true;
	isRecordingLongerThanFiveSeconds = false;
	mRecorder = ExtAudioRecorder.getInstanse(true);
	mRecorder.setOutputFile(mFileName);
	mRecorder.prepare();

	// The long description clip plays until its counter reaches its max. After that the short clip
	// plays until its own counter reaches its max, and then neither plays. Each counter is stored
	// back as a string, one higher.
	if (TAConfigurations.getConfigurations().getInt("PlayLongVoiceRecordDescriptionCount") < 
	    TAConfigurations.getConfigurations().getInt("PlayLongVoiceRecordDescriptionCountMax"))
	{

	    try
	    {
		String introMp3 = TAConfigurations.getConfigurations().getString("LongVoiceRecordDescriptionMp3");
		String beepMp3 = TAConfigurations.getConfigurations().getString("VoiceRecordBeepMp3");

		if (introMp3 == null || introMp3.equals("")) introMp3 = "welcome_mute.mp3";
		
		TAAlerts.clearFilesToPlay();
		TAAlerts.addClipToClipsStack(TAAlerts.getAlert(introMp3));
		TAAlerts.addClipToClipsStack(TAAlerts.getAlert(beepMp3));
		TAConfigurations.getConfigurations().setString("PlayLongVoiceRecordDescriptionCount", 
							       String.valueOf(TAConfigurations.getConfigurations().getInt("PlayLongVoiceRecordDescriptionCount")+1));
	    } catch (TAException e)
	    {
		e.printStackTrace();
	    }
	}
	else if (TAConfigurations.getConfigurations().getInt("PlayShortVoiceRecordDescriptionCount") < 
		 TAConfigurations.getConfigurations().getInt("PlayShortVoiceRecordDescriptionCountMax"))
	    {
		try
		{
		    String introMp3 = TAConfigurations.getConfigurations().getString ("ShortVoiceRecordDescriptionMp3");
		    String beepMp3 = TAConfigurations.getConfigurations().getString("VoiceRecordBeepMp3");

		    if (introMp3 == null || introMp3.equals("")) introMp3 = "welcome_mute.mp3";

		    TAAlerts.clearFilesToPlay();
		    TAAlerts.addClipToClipsStack(TAAlerts.getAlert(introMp3));
		    TAAlerts.addClipToClipsStack(TAAlerts.getAlert(beepMp3));
		    TAConfigurations.getConfigurations().setString("PlayShortVoiceRecordDescriptionCount",
								   String.valueOf(TAConfigurations.getConfigurations().getInt("PlayShortVoiceRecordDescriptionCount")+1));
		} catch (TAException e)
		{
		    e.printStackTrace();
		}
	    }

	// Zeroed before the recorder and timer start, so no tick from a previous take is counted.
	secondsUserIsSpeaking = 0;

	mRecorder.start();
	mTimer.start();
    }
    
    private void stopRecording() 
    {		
	// Calls the timer's finish handler directly, so stopping early does the same as a timeout: it
	// restores music, stops the recorder and shows the send or record dialog.
	mTimer.onFinish();
    }
 
    private void sendMp3ToServer() 
    {
	try
	{
	    // Runs on the background thread started by the send handler. A failed upload is dropped,
	    // and the file is deleted afterwards anyway.
	    ServerDelegate.postVoiceRecording(mFileName);
	}
	catch (TAException e)
	{
	    // not much to do...
	}
    }
    
    @Override
	public void onBackPressed() 
    {
        super.onBackPressed();

	// Music is restored, the recorder stopped and the timer cancelled so no tick touches a
	// released recorder. The exit is then logged as a cancel.
	continueMusicIfPaused();

	mRecorder.stop();
	mRecorder.release();

	mTimer.cancel();
	Utilities.addUiEvent (ClickStream.REPORT_VOICE_RECORD_CANCEL);
    }

    @Override
    public void onCreate(Bundle icicle) 
    {
        super.onCreate(icicle);
   
	setContentView(R.layout.layout_voice_record);

	// Stored in a static field because the static music helpers use it.
	am = (AudioManager)TAContext.getAppContext().getSystemService(Context.AUDIO_SERVICE);

	mStartRecording = true;
	mSendButton = (Button)findViewById(R.id.btn_send);
	mVoiceFrequencyImageView = (ImageView)findViewById(R.id.iv_voice_frequency);
	mVoiceFrequencyImageView.setImageResource(R.drawable.voice_frequency);
	mTimerTextView = (TextView)findViewById(R.id.tv_timer);

	secondsUserIsSpeaking = 0;

	mTimer = new CountDownTimer(30000, 100) {
		public void onTick(long millisUntilFinished) 
		{
		    // For example, 12,400 ms remaining shows as 00:12.
		    mTimerTextView.setText("00:" + String.format("%02d", millisUntilFinished / 1000));
		    int ampLevel = mRecorder.getMaxAmplitude();

		    if (millisUntilFinished < TAConfigurations.getConfigurations().getInt("VoiceRecordMinimumTime"))
			{
			    isRecordingLongerThanFiveSeconds = true;
			}

		    // The five thresholds step by 2,500 from 3,000 up to 13,000, giving six level images.
		    // An amplitude below 3,000 shows the idle image.
		    if (ampLevel >= 13000)
			{
			    mVoiceFrequencyImageView.setImageResource(R.drawable.voice_frequency5);
			}
		    else if (ampLevel >= 10500)
			{
			    mVoiceFrequencyImageView.setImageResource(R.drawable.voice_frequency4);
			}
		    else if (ampLevel >= 8000)
			{
			    mVoiceFrequencyImageView.setImageResource(R.drawable.voice_frequency3);
			}
		    else if (ampLevel >= 5500)
			{
			    mVoiceFrequencyImageView.setImageResource(R.drawable.voice_frequency2);
			}
		    else if (ampLevel >= 3000)
			{
			    mVoiceFrequencyImageView.setImageResource(R.drawable.voice_frequency1);
			}
		    else
			{
			    mVoiceFrequencyImageView.setImageResource(R.drawable.voice_frequency);
			}

		    if ( ampLevel >= TAConfigurations.getConfigurations().getInt("VoiceRecordMinimumAmplitude") )
			{   
			    secondsUserIsSpeaking++;
			}
		}

		public void onFinish() 
		{
		    continueMusicIfPaused();

		    mRecorder.stop();
		    mRecorder.release();

		    mTimer.cancel();

		    mVoiceFrequencyImageView.setImageResource(R.drawable.voice_frequency);

		    // Turning the flag back to true lets the Record button start again through onRecord.
		    mStartRecording = !mStartRecording;

		    AlertDialog.Builder builder = new AlertDialog.Builder(VoiceRecorderActivity.this);
		    builder.setMessage("Voice message has reached its max limit. Do you want to send now or record again?")
			.setCancelable(false)
			.setNegativeButton("Record", new DialogInterface.OnClickListener() 
			    {
				public void onClick(DialogInterface dialog, int id) 
				{
				    dialog.dismiss();
				    onRecord();
				}
			    })
			.setPositiveButton("Send", new DialogInterface.OnClickListener() 
			    {
				public void onClick(DialogInterface dialog, int id) 
				{
				    // Sends through the same code path as pressing the send button.
				    mSendButton.performClick();
				}
			    });
		    AlertDialog alert = builder.create();
		    alert.show();

		    Utilities.addUiEvent (ClickStream.REPORT_VOICE_RECORD_PROMPT);
		}
	    };

	mSendButton.setOnClickListener(new View.OnClickListener() 
	    {
		public void onClick(View v) 
		{
		    continueMusicIfPaused();

		    if (mRecorder != null && mTimer != null)
			{
			    mRecorder.stop();
			    mRecorder.release();
			    mTimer.cancel();
			}

		    mVoiceFrequencyImageView.setImageResource(R.drawable.voice_frequency);
		    mTimerTextView.setText("00:30");

		    // Each count is one 100 ms tick. With VoiceRecordMinimumSecondsSpeaking set to 2, at
		    // least 10 loud ticks (about one second of loud audio) are needed.
		    if (secondsUserIsSpeaking >= ((TAConfigurations.getConfigurations().getInt("VoiceRecordMinimumSecondsSpeaking")) * 5))
			{
			    isRecordingEmpty = false;
			}

		    mStartRecording = !mStartRecording;

		    final File file = new File(mFileName);

		    // The upload happens off the UI thread, and the file is deleted only after
		    // sendMp3ToServer returns. The activity finishes without waiting.
		    if (!isRecordingEmpty && isRecordingLongerThanFiveSeconds)
			{
			    new Thread(new Runnable()
				{
				    public void run()
				    {
					sendMp3ToServer();
					file.delete();
				    }
				}).start();
			    
			    VoiceRecorderActivity.this.finish();
			    GUIUtilities.showText("Voice message sent. Thank you. (file sent)", Toast.LENGTH_SHORT);

			}
		    else
			{
			    file.delete();
			    VoiceRecorderActivity.this.finish();
			    GUIUtilities.showText("Voice message sent. Thank you. (file NOT sent)", Toast.LENGTH_SHORT);

			}
		}
	    });
        onRecord();
    }

    @Override
	public void onDestroy() 
    {
        super.onDestroy();
        // The recorder is released and set to null, and the timer stopped, only when the screen
        // goes: while it is merely paused, the timer and Back still use the recorder.
        mTimer.cancel();
        if (mRecorder != null) 
	    {
		mRecorder.release();
		mRecorder = null;
	    }

        if (mPlayer != null) 
	    {
		mPlayer.release();
		mPlayer = null;
	    }
    }

    /**
     * Undoes whichever action pauseMusicIfPlaying took. A pause is undone with a togglepause
     * broadcast, a mute by unmuting the stream. The flags are cleared first, so a second call does
     * nothing.
     */
    private static void continueMusicIfPaused()
    {
	if (isMusicPaused)
	    {
		isMusicPaused = false;
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "togglepause");

		TAContext.getAppContext().sendBroadcast(i);
	    }
	else
	    {
		if (isMusicMuted)
		    {
			isMusicMuted = false;
			am.setStreamMute(AudioManager.STREAM_MUSIC, false);
		    }
	    }
    }

    private static void pauseMusicIfPlaying()
    {
	// Acts only when nothing has been paused or muted yet, so calling it twice never stacks two
	// actions.
	if (am.isMusicActive() && !isMusicMuted && !isMusicPaused)
	    {
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		TAContext.getAppContext().sendBroadcast(i);

		try 
		{
		    // Blocks the calling thread for a second to give the music player time to react before
		    // it checks again.
		    Thread.sleep(1000);
		} catch (InterruptedException e) 
		{
		    e.printStackTrace();
		}

		// the player ignored the pause command, so mute the stream instead
		if (am.isMusicActive())
		    {
			isMusicMuted = true;
			am.setStreamMute(AudioManager.STREAM_MUSIC, false);
			am.setStreamMute(AudioManager.STREAM_MUSIC, true);
		    }
		else
		    {
			// Records that the broadcast worked, so continueMusicIfPaused will send togglepause to
			// resume playback.
			isMusicPaused = true;
		    }
	    }
    }
}
