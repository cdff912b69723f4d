package com.ixbenix.ctv.android;

import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records the microphone into a file. Only the compressed form is made (AMR in a 3GP container,
 * through MediaRecorder), as that is the only one the app asks for. No call throws a checked
 * exception, and stop() and release() may be called more than once.
 */
public class ExtAudioRecorder {

	private MediaRecorder recorder;
	private boolean prepared;
	private boolean recording;

	public static ExtAudioRecorder getInstanse(boolean compressed) {
		return new ExtAudioRecorder();
	}

	private ExtAudioRecorder() {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	}

	public void setOutputFile(String path) {
		recorder.setOutputFile(path);
	}

	public void prepare() {
		try {
			recorder.prepare();
			prepared = true;
		} catch (Exception e) {
			Log.e(TAContext.LOG_TAG, "Couldn't prepare the audio recorder.", e);
		}
	}

	public void start() {
		if (!prepared)
			return;
		recorder.start();
		recording = true;
	}

	public void stop() {
		if (!recording)
			return;
		recording = false;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// MediaRecorder throws when it stopped before any audio arrived.
			Log.e(TAContext.LOG_TAG, "Couldn't stop the audio recorder.", e);
		}
	}

	public void release() {
		if (recorder == null)
			return;
		stop();
		recorder.release();
		recorder = null;
	}

	/**
	 * The highest amplitude (0-32767) since the last call; 0 when not recording.
	 */
	public int getMaxAmplitude() {
		if (!recording)
			return 0;
		return recorder.getMaxAmplitude();
	}
}
