package com.ixbenix.ctv.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.ixbenix.ctv.android.json.Mp3;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Vector;

/**
 * Utility for handling all alert processing.
 */
public class TAAlerts
{
	private static Object _lock = new Object();
	private static TrafficState.Alerts _lastAlerts;
	private static Queue<Object> filesToPlay = new LinkedList<Object>();
	private static Hashtable<String, Long> _idTimeHash = new Hashtable<String, Long>();
	private static Hashtable<String, Long> _cookieTimeHash = new Hashtable<String, Long>();
	private static MediaPlayer player;
	private static AudioManager audioManager;

	private static boolean isMusicPaused = false;
	private static boolean isMusicMuted = false;
	private static String previousStreet = "";

	private static ArrayList<String> playedAdIdentifiers;
	private static ArrayList<String> playedIds;

	private static Object playedAdIdenetifiersLock = new Object();
	private static Object playedIdsLock = new Object();

	/**
	 * Initializes the audio manager and media player.
	 */
	public static void initPlayer()
	{
		audioManager = (AudioManager) TAContext.getAppContext().getSystemService(Context.AUDIO_SERVICE);

		player = new MediaPlayer();

		player.setAudioStreamType(AudioManager.STREAM_DTMF);

		// Integer division runs before the result is widened to double, so the ratio is truncated:
		// maxima 15 and 7 give 2, not about 2.14.
		double difference = audioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF) / audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		double dtmfValue = audioManager.getStreamVolume(AudioManager.STREAM_RING) * difference;
		// Adding 0.5 before ceil always raises the level by at least one step: ring 5 times 2
		// gives 10, then ceil(10.5) = 11.
		int newValue = (int) Math.ceil(dtmfValue + 0.5);
		audioManager.setStreamVolume(AudioManager.STREAM_DTMF, newValue, 0);

		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion(@SuppressWarnings("unused") MediaPlayer mp)
			{
				// The completion callback takes the queue lock itself, so playNext and
				// continueMusicIfPaused never run interleaved with a producer adding clips.
				synchronized (filesToPlay)
				{
					if (!filesToPlay.isEmpty())
					{
						playNext();
					}
					else
					{
						continueMusicIfPaused();
					}
				}
			}
		});

	}

	/**
	 * Undoes exactly one of the two ways pauseMusicIfPlaying silenced music, checking a broadcast
	 * pause first.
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
		else if (isMusicMuted)
		{
			isMusicMuted = false;
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		}
	}

	private static void pauseMusicIfPlaying()
	{
		if (audioManager.isMusicActive() && !isMusicMuted && !isMusicPaused)
		{
			Intent i = new Intent("com.android.music.musicservicecommand");
			i.putExtra("command", "pause");
			TAContext.getAppContext().sendBroadcast(i);

			try
			{
				// Gives the music app time to act on the pause broadcast before checking whether
				// music is still active.
				Thread.sleep(1000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}

			// If the broadcast stopped playback it is recorded as paused; otherwise the music
			// stream is muted instead, so resume later knows which path to reverse.
			if (!audioManager.isMusicActive())
				isMusicPaused = true;
			else
			{
				isMusicMuted = true;

				// Unmuting first clears any earlier mute request before muting again.
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
				audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			}
		}
	}

	/**
	 * If queue is not empty, start playing the first item in the queue.
	 */
	private static void playNext()
	{
		try
		{
			synchronized (filesToPlay)
			{

				if (!filesToPlay.isEmpty())
				{
					if (!player.isPlaying())
					{
						// Get item from front of queue; a null (a clip that could not be had) is
						// skipped for the next one
						Object object = filesToPlay.poll();
						if (object != null)
							play(object);
						else
							playNext();
					}
					else
					{
						// Still playing: sleep and call self recursively
						try
						{
							Thread.sleep(500);
						}
						catch (Throwable t)
						{

						}

						playNext();
					}
				}
			}
		}
		catch (Throwable e)
		{
			Log.e(TAContext.LOG_TAG, "Error playing next media file.", e);
		}
	}

	/**
	 * Set the data so that it's ready to play and start playing.
	 *
	 * @throws IOException
	 */
	private static void play(Object _toPlay) throws IOException 
	{
		pauseMusicIfPlaying();
		// Playing a new item - reset media player data
		player.reset();

		// Play a resource
		if (_toPlay instanceof Integer)
		{
			int resid = (Integer) _toPlay;

			// Get audio asset
			AssetFileDescriptor afd = TAContext.getAppContext().getResources().openRawResourceFd(resid);

			if (afd != null)
			{
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// The descriptor is closed after setDataSource, which has taken its own reference,
				// so the player keeps working.
				afd.close();
				player.prepare();
				player.start();
			}
		}

		// Play an asset file descriptor
		else if (_toPlay instanceof AssetFileDescriptor)
		{
			AssetFileDescriptor afd = (AssetFileDescriptor) _toPlay;
			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.prepare();
			player.start();
		}

		// Play a file descriptor
		else if (_toPlay instanceof FileInputStream)
		{
			FileInputStream fis = (FileInputStream) _toPlay;
			player.setDataSource(fis.getFD());
			fis.close();
			player.prepare();
			player.start();
		}

		// Play a file path
		else if (_toPlay instanceof String)
		{
			String path = (String) _toPlay;
			player.setDataSource(path);
			player.prepare();
			player.start();
		}

		else if (_toPlay instanceof TrafficState.Alert )
		{

			TrafficState.Alert alert = (TrafficState.Alert) _toPlay;
			// Look in the res/drawable directory and get the image resource id
			Context context = TAContext.getCurrentActivity();
			String imageName = alert.getBgimage();
			// An empty background image name skips both the image lookup and the alert screen.
			if (!imageName.equalsIgnoreCase(""))
			{
				int fileExtensionPosition = alert.getBgimage().indexOf('.');
				// A leading dot leaves the name whole, since only positions above zero are cut.
				if (fileExtensionPosition > 0)
				{
					imageName = imageName.substring(0, fileExtensionPosition);
				}
				int imageResourceId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());

				// Download the alert image if it is not a bundled drawable
				if (imageResourceId == 0)
				{
					InternetUtilities.ensureFileDownloaded(alert.getBgimage(), InternetUtilities.FILE_TYPE.PNG);
				}

				// Pop up the alert activity over the map.
				context = TAContext.getCurrentActivity();
				// The alert screen only appears while the map is the current activity; otherwise
				// the alert is silently passed over.
				if (context instanceof MapActivity)
				{
					Intent intent = new Intent();
					Context ctx = ((ContextWrapper) context).getBaseContext();
					intent.setClassName(ctx, AlertActivity.class.getName());
					intent.putExtra("alert", (Serializable) _toPlay);
					intent.putExtra("pngResourceId", imageResourceId);
					context.startActivity(intent);
				}
			}
			playNext();

		}

	}

	/**
	 * Take all of the clips to play in the vector and add them to the queue of
	 * clips to be played. Then call the method to play the next file in the
	 * queue.
	 * 
	 * @param _clips
	 */
	public static void addClipsToClipsStack(Vector<Object> _clips)
	{
		synchronized (filesToPlay)
		{
			// Add ALL items to the list
			filesToPlay.addAll(_clips);
			playNext();
		}
	}

	/**
	 * Take the single clip to play and add it to the queue of
	 * clips to be played. Then call the method to play the next file in the
	 * queue.
	 * 
	 * @param _clip
	 */
	public static void addClipToClipsStack(Object _clip)
	{
		synchronized (filesToPlay)
		{
			// Add an item to the list
			filesToPlay.add(_clip);

			playNext();
		}
	}

	/**
	 * Method to clear queue.
	 */
	public static void clearFilesToPlay()
	{
		synchronized (filesToPlay)
		{
			filesToPlay.clear();
		}
	}

	/**
	 * Get the file for the given MP3 name.
	 * 
	 * @param mp3
	 * @return the asset descriptor or file stream, or null if not available
	 * @throws TAException
	 */
	public static Object getAlert(String mp3) throws TAException
	{
		try
		{
			AssetManager manager = TAContext.getAppContext().getAssets();
			FileInputStream stream = null;

			// Check for a installed built-in mp3
			try
			{
				String builtInMP3 = "audio/" + mp3;
				AssetFileDescriptor builtInAFD = manager.openFd(builtInMP3);

				// A zero-length bundled asset is treated as absent and falls through to the
				// downloaded copy.
				if (builtInAFD.getLength() > 0)
				{
					return builtInAFD;
				}
			}
			catch (IOException e)
			{
			}

			InternetUtilities.ensureFileDownloaded(mp3, InternetUtilities.FILE_TYPE.MP3);

			// If the file exists, return it
			stream = TAContext.getAppContext().openFileInput(mp3);
			// A downloaded file that is empty gives null; any IOException, including a missing
			// file, also gives null.
			if (stream.available() > 0)
				return stream;
		}
		catch (IOException e)
		{
		}

		return null;
	}

	/**
	 * Process alerts. Add them to the alerts list.
	 * 
	 * @param _alerts
	 *            - alerts to process.
	 * @param _isPlayBack
	 *            - is the alerts being played back?
	 * @return - were alerts processed successfully?
	 */
	public static boolean processAlerts(TrafficState.Alerts _alerts, boolean _isPlayBack,  boolean hasCarTurned)
	{

		try
		{
			// Process cookies if they are enabled
			if (TAConfigurations.getConfigurations().getBoolean("EnableCookies"))
			{
				setAlertsCookies(_alerts);
			}

			// Store the current time, so we can record it's play time
			long currentTimeInMilliSec = new Date().getTime();
			// Array of all IDs of the alerts
			String alertIds[] = _alerts.getAlertsIDList();

			String currentStreet[] = _alerts.getCurrentStreetList();
			if (alertIds == null)
				return false;
			
			boolean[] listOfAlertRequiredToPlay; // play flags per alert
				
			// For replays, mark every alert as not to ignore
			if (_isPlayBack)
			{
				listOfAlertRequiredToPlay = new boolean[alertIds.length];
				for (int i = 0 ; i < listOfAlertRequiredToPlay.length; i++)
				{
					listOfAlertRequiredToPlay[i] = true;
				}
			}
			else
			{
				listOfAlertRequiredToPlay = getListOfAlertsRequiredToPlay(alertIds, currentTimeInMilliSec);
				// The extra trailing flag from getListOfAlertsRequiredToPlay is set when no alert
				// in the group is due, so the whole group is dropped without touching the queue.
				if (listOfAlertRequiredToPlay[alertIds.length])
					return false;
			}

			Vector<Object> bodyAlert = new Vector<Object>();
			Vector<Object> headerAlert = new Vector<Object>();
			Vector<Object> footerAlert = new Vector<Object>();
			Vector<Object> fullAlert = new Vector<Object>();

			// Add Header
			TrafficState.MP3 headerMp3s[] = _alerts.getHeader_mp3();
			if (headerMp3s != null)
			{
				for (int i = 0; i < headerMp3s.length; i++)
				{
					Object alertMP3Obj = getAlert(headerMp3s[i].getMp3());
					headerAlert.addElement(alertMP3Obj);
				}
			}
			// Add Footer
			TrafficState.MP3 footerMp3s[] = _alerts.getFooter_mp3();
			if (footerMp3s != null)
			{
				for (int i = 0; i < footerMp3s.length; i++)
				{
					Object alertMP3Obj = getAlert(footerMp3s[i].getMp3());
					footerAlert.addElement(alertMP3Obj);
				}
			}

			// Add body
			int alertIdLength = alertIds.length;

			Hashtable<String, TrafficState.Alert> alertsHashtable = _alerts.getAlertsHash();

			// Check if we don't have any alerts to play which are new for this
			// group
			boolean ignoreWholeMP3 = true;

			if (alertsHashtable != null && !alertsHashtable.isEmpty())
			{
				for (int i = 0; i < alertIdLength; i++)
				{
					boolean isOnSameStreet = false;
					// A real street name here means a non-empty string other than the literal
					// "null".
					if (currentStreet[i] != null && !currentStreet[i].equalsIgnoreCase("") && !currentStreet[i].equalsIgnoreCase("null"))
					{
						
						// On the first known street the previous street is seeded with it, so the
						// first comparison counts as the same street.
						if (previousStreet.equalsIgnoreCase(""))
						{
							previousStreet = currentStreet[i];
						}
						isOnSameStreet = previousStreet.equalsIgnoreCase(currentStreet[i]);
						previousStreet = currentStreet[i];
					}

					// An alert is skipped only when the street is known, the car has not turned,
					// and the street matches the last one.
					if ((currentStreet[i] == null || currentStreet[i].equalsIgnoreCase("")
							|| currentStreet[i].equalsIgnoreCase("null") || !hasCarTurned || !isOnSameStreet))
					{
						boolean canAddMP3sToBody = true;
						Vector<Object> body = new Vector<Object>();
						if (listOfAlertRequiredToPlay[i])
						{
							TrafficState.Alert alert = alertsHashtable.get(alertIds[i]);
							TrafficState.MP3 conditionMp3s[] = alert.getBody_mp3();
							if (conditionMp3s == null)
							{
								// An alert with no body clips is skipped, though its play time was
								// already recorded above.
								continue;
							}

							ensureAlertDownloaded(alert);
							// The first object will be the alert
							body.add(alert);

							// All others will be mp3's part of it
							for (TrafficState.MP3 conditionMp3 : conditionMp3s)
							{
								Object conditionMP3Obj = getAlert(conditionMp3.getMp3());
								// If any clip of this alert is missing, none of its clips or its
								// Alert entry are queued, but it still counts as played.
								if (conditionMP3Obj == null)
								{
									canAddMP3sToBody = false;
								}

								body.add(conditionMP3Obj);
							}

							ignoreWholeMP3 = false;
							addPlayedAdIdentifier(alert.getIdentifier());
							addPlayedId(alert.getIdentifier());
						}

						if (canAddMP3sToBody)
						{
							bodyAlert.addAll(body);
						}
					}
				}

				// Assemble header, body and footer when there is a body to play
				if (!bodyAlert.isEmpty())
				{
					// Add everything to an ordered alert structure
					fullAlert.addAll(headerAlert);
					fullAlert.addAll(bodyAlert);
					fullAlert.addAll(footerAlert);
				}

				// fullAlert can be empty here when every played alert lacked clips; adding an
				// empty list still calls playNext.
				if (!ignoreWholeMP3)
				{
					// Set the last alert
					if (!_isPlayBack)
					{
						setLastAlert(_alerts);
					}

					addClipsToClipsStack(fullAlert);
				}

				return true;
			}
			return false;
		}
		catch (IOException ioe)
		{
			Log.e(TAContext.LOG_TAG, "Failed processing alerts!", ioe);
		}
		catch (TAException tae)
		{
			Log.e(TAContext.LOG_TAG, "Failed processing alerts!", tae);
		}

		// A caught exception still reports success, unlike the early false returns.
		return true;
	}

	/**
	 * Process mp3s. Add them to the alerts list.
	 * 
	 * @param _mp3s
	 *            - mp3s to play.
	 */
	public static boolean processMp3s(Mp3[] _mp3s)
	{
		boolean result = true;

		try
		{
			Vector<Object> fullAlert = new Vector<Object>();

			if (_mp3s != null)
			{
				for (int i = 0; i < _mp3s.length; i++)
				{
					Object mp3 = getAlert(_mp3s[i].getMp3());
					// One missing clip aborts the whole list and nothing is queued.
					if (mp3 == null)
						return false;
					fullAlert.addElement(mp3);
				}
			}

			addClipsToClipsStack(fullAlert);
		}
		catch (TAException tae)
		{
			Log.e(TAContext.LOG_TAG, "Failed processing mp3s!", tae);
			result = false;
		}

		return result;
	}

	private static void setAlertsCookies(TrafficState.Alerts _alerts)
	{

		if (_alerts != null)
		{
			TrafficState.Alert[] alertList = _alerts.getAlert_list();
			if (alertList != null)
			{
				long currTimeStamp = System.currentTimeMillis();
				for (TrafficState.Alert alert : alertList)
				{
					if (alert.getCookie() != null)
					{
						// A repeated cookie only refreshes its timestamp.
						_cookieTimeHash.put(alert.getCookie(), currTimeStamp);
					}
				}
			}
		}

	}

	public static boolean processErrorAlerts(TrafficState.Error errors)
	{
		TrafficState.MP3 errorMp3s[] = errors.getAlert_mp3s();
		Vector<Object> fullAlert = new Vector<Object>();

		if (errorMp3s != null)
		{
			for (int i = 0; i < errorMp3s.length; i++)
			{
				Object alertMP3Obj = null;
				try
				{
					alertMP3Obj = getAlert(errorMp3s[i].getMp3());
					// A missing error clip aborts the list; a TAException instead queues a null
					// entry, which playNext skips.
					if (alertMP3Obj == null)
						return false;
				}
				catch (TAException e)
				{
					e.printStackTrace();
				}
				fullAlert.addElement(alertMP3Obj);
			}
		}
		addClipsToClipsStack(fullAlert);

		return true;

	}

	private static void ensureAlertDownloaded(TrafficState.Alert alert) throws IOException
	{
		Context context = TAContext.getCurrentActivity();
		String imageName = alert.getBgimage();
		int fileExtensionPosition = alert.getBgimage().indexOf('.');
		if (fileExtensionPosition > 0)
		{
			imageName = imageName.substring(0, fileExtensionPosition);
		}
		int imageResourceId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());

		// Download the alert image if it is not a bundled drawable
		if (imageResourceId == 0)
		{
			InternetUtilities.ensureFileDownloaded(alert.getBgimage(), InternetUtilities.FILE_TYPE.PNG);
		}
	}

	public static void addPlayedAdIdentifier(String identifier)
	{
		synchronized (playedAdIdenetifiersLock)
		{
			if (playedAdIdentifiers == null)
			{
				playedAdIdentifiers = new ArrayList<String>();
			}

			playedAdIdentifiers.add(identifier);
		}
	}

	public static ArrayList<String> getAndClearPlayedAdIdentifiers()
	{
		synchronized (playedAdIdenetifiersLock)
		{
			ArrayList<String> returnValue = playedAdIdentifiers;
			// Callers receive the previous list, which is null if nothing was ever added.
			playedAdIdentifiers = new ArrayList<String>();
			return returnValue;
		}
	}

	public static void addPlayedId(String identifier)
	{
		synchronized (playedIdsLock)
		{
			if (playedIds == null)
			{
				playedIds = new ArrayList<String>();
			}

			playedIds.add(identifier);
		}
	}

	public static ArrayList<String> getAndClearPlayedIds()
	{
		synchronized (playedIdsLock)
		{
			ArrayList<String> returnValue = playedIds;
			playedIds = new ArrayList<String>();
			return returnValue;
		}
	}

	/**
	 * Thread safe assignment of the last Alerts.
	 * 
	 * @param alerts
	 */
	public static void setLastAlert(TrafficState.Alerts alerts)
	{
		synchronized (_lock)
		{
			_lastAlerts = alerts;
		}
	}

	/**
	 * Thread safe get of the last Alerts.
	 * 
	 * @return the last alerts
	 */
	public static TrafficState.Alerts getLastAlert()
	{
		synchronized (_lock)
		{
			return _lastAlerts;
		}
	}
	
	public static void recordPlayTime(String id, long time)
	{
		_idTimeHash.put(id, new Long(time));
		// Stored under the same table as real IDs, so an alert whose ID equals this key would
		// share its timestamp.
		_idTimeHash.put("globalPlayTime", new Long(time));
	}
	
	/**
	 * Returns a flag per ID telling whether it should play; the extra last
	 * entry is true when none of them should play.
	 */
	public static boolean[] getListOfAlertsRequiredToPlay(String[] id, long time)
	{
		boolean ignoreWholeGroup = true;
		int length = id.length;
		
		// Returns length+1 flags: entry i is true when alert i should play now and its play time
		// was just recorded; the last entry is true only when no alert qualifies. For an empty id
		// array the result is {true}.
		int newAlertFrequencyInSeconds = TAConfigurations.getConfigurations().getInt("NewAlertFrequency") * 60;
		int alertFrequencyInSeconds = TAConfigurations.getConfigurations().getInt("PlayedAlertFrequency") * 60;

		boolean[] requiredToPlay = new boolean [length + 1];
		
		for (int i = 0; i < length; i++)
		{
			Long lastPlayTime = _idTimeHash.get(id[i]);
			// An ID never heard before is held back only while another alert played within
			// NewAlertFrequency minutes; with no global play time yet, or one equal to this call's
			// time (a sibling in the same group), it plays at once.
			if (lastPlayTime == null)
			{
				Long globalPlayTime = _idTimeHash.get("globalPlayTime");
				if (globalPlayTime != null && globalPlayTime != time)
				{
					// Example: NewAlertFrequency 2 gives 120 s; a global play 150 000 ms ago gives
					// 150 s, which exceeds 120, so the new alert plays.
					long difInSeconds = (time - globalPlayTime) / 1000;
					if (difInSeconds > newAlertFrequencyInSeconds)
					{
						recordPlayTime(id[i], time);
						requiredToPlay[i] = true;
						ignoreWholeGroup = false;
					}
					else
					{
						requiredToPlay[i] = false;
					}
				}
				else
				{
					recordPlayTime(id[i], time);
					requiredToPlay[i] = true;
					ignoreWholeGroup = false;
				}
			}
			else 
			{
				long difInSeconds = (time - lastPlayTime) / 1000;
				if (difInSeconds > alertFrequencyInSeconds)
				{
					recordPlayTime(id[i], time);
					requiredToPlay[i] = true;
					ignoreWholeGroup = false;
				}
				else
				{
					requiredToPlay[i] = false;
				}
			}
		}
		
		requiredToPlay[length] = ignoreWholeGroup;
		return requiredToPlay;
	}
	
	
	/**
	 * Returns the cookies of all alerts received within the played alert frequency.
	 */
	public static ArrayList<String> getAllPlayedAlerts()
	{
		
		int alertFrequencyInSeconds = TAConfigurations.getConfigurations().getInt("PlayedAlertFrequency") * 60;
		long currTime = System.currentTimeMillis();
		// Example: PlayedAlertFrequency 10 gives 600 s, so cookies stamped within the last 600 000
		// ms are returned.
		long refreshTime = currTime - (alertFrequencyInSeconds * 1000);
		Enumeration<String> keys = _cookieTimeHash.keys();
		ArrayList<String> ids = new ArrayList<String>();
		while( keys.hasMoreElements() )
		{
			String key = keys.nextElement();
			long cookieTimeStamp = _cookieTimeHash.get(key);
			if (cookieTimeStamp > refreshTime && !key.equalsIgnoreCase("globalPlayTime"))
			{
				ids.add(key);
			}
		}
		return ids;
	}

}
