package com.ixbenix.ctv.android;

import android.content.Context;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.ixbenix.ctv.android.json.UI_Events;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

public class Utilities 
{		
    public static ArrayList<UI_Events> ui_events = new ArrayList<UI_Events>();
    
    
    
    /**
     * SimpleDateFormat is not thread safe. This shared instance is used from addUiEvent and always
     * formats in GMT, with milliseconds after a colon.
     */
    private static SimpleDateFormat _df = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss:SSS");
    
    static 
    {
	_df.setTimeZone (TimeZone.getTimeZone ("GMT"));
    }
	
    
    public static GeoPoint getCenterGeoPointForRoute (double o_lat, double o_log, double d_lat, double d_log)
    {
	// This is a plain average of the coordinates, so it ignores wrap-around at ±180 longitude.
	double mid_lat = (o_lat + d_lat)/2;
	double mid_log = (o_log + d_log)/2;
	
	// GeoPoint takes microdegrees as ints. For example, 43.5 becomes 43500000. The cast truncates
	// toward zero.
	return new GeoPoint ((int)(mid_lat*1E6), (int)(mid_log*1E6));
    }
    
    public static void centerRoute (MapView map)
    {
    }
    
    public static int hashInteger(int integer)
    {
    	int hashedInteger = 0;
    	try
    	{
    	    java.security.MessageDigest md;
	    md = java.security.MessageDigest.getInstance ("MD5");
	    md.update((integer + "").getBytes());
	    byte[] digest = md.digest();
	    
		ByteArrayInputStream bis = new ByteArrayInputStream (digest);
		DataInputStream in = new DataInputStream (bis);
		try
		{
			// The first 4 bytes of the 16-byte MD5 digest are read as a big-endian int. If hashing
			// fails, 0 is returned.
			hashedInteger = in.readInt();
		} catch (IOException e)
		{
			Log.e(TAContext.LOG_TAG, "Error hashing integer!", e);
		}
    	} catch (NoSuchAlgorithmException e)
    	{
    		Log.e(TAContext.LOG_TAG, "Error hashing integer!", e);
    	}
	    
    	return hashedInteger;
    }
    
    public static String hashString (String _str) 
    { 
        try 
        { 
            java.security.MessageDigest md; 
            md = java.security.MessageDigest.getInstance("MD5"); 
            md.update (_str.getBytes());
            byte[] digest = md.digest();
            StringBuffer hexString = new StringBuffer ();
            for (int i = 0; i < digest.length; i++) 
                hexString.append (Integer.toHexString (0xFF & digest[i]));
            return hexString.toString();
        } 
        catch (NoSuchAlgorithmException exception) 
        { 
        	Log.e(TAContext.LOG_TAG, "Error hashing string!", exception);
        }
		// This is reached only when MD5 is unavailable.
		return ""; 
    }
    
    public static Object readObject (String _fileName)
    {
    	Object _readObject = null;
    	
    	try (FileInputStream fis = TAContext.getAppContext().openFileInput (_fileName))
    	{
        	// The file is read from app-private storage. Any missing file, read error or unknown
        	// class gives null; the file is closed either way.
        	ObjectInputStream ois = new ObjectInputStream (fis);
        	_readObject = ois.readObject ();
        	ois.close ();
        	fis.close ();
    	} catch (FileNotFoundException e)
    	{
    	} catch (IOException e)
    	{
    	} catch (ClassNotFoundException e)
    	{
    	}
    	
    	return _readObject;
    }
    
    public static void storeObject (String _fileName, Object object) throws TAException
    {
    	try (FileOutputStream fos = TAContext.getAppContext().openFileOutput (_fileName, Context.MODE_PRIVATE))
    	{
        	// With MODE_PRIVATE, an existing file is overwritten. IO errors, a file that cannot be
        	// opened among them, become TAException; the file is closed either way.
        	ObjectOutputStream oos = new ObjectOutputStream (fos);
        	oos.writeObject (object);
        	oos.close ();
        	fos.close ();	    	    
    	} catch (IOException e)
    	{
        	throw new TAException ("Couldn't store object!", e);
    	}
    }
    
    private static final int DIRECTION_ANGEL_OFFSET = 15;
    
    // returns a direction code (see getDegreeByDirection), or -1 if unknown
    public static int calculateDirection (Point _currentPoint, Point _previousPoint, int _oldDirection)
    {
    	// The default result is -1, which means the direction is unknown.
    	int _direction = -1;
    	
    	           	
    	if (_currentPoint == null || _previousPoint == null)
    		// can't do anything really..
    		return _direction;
    	
    	float _currentSpeed = CurrentPosition.getCurrentSpeed ();
    	if (_currentSpeed != Float.NaN)
    	{
    		// Speed is read in m/s and multiplied by 3.6 for km/h, then compared to SPEED_OFFSET.
    		// For example, 0.5 m/s becomes 1.8 km/h, which passes the check.
    		float _speedKm = (float) (_currentSpeed*3.6); // calculate as km/h
    		if (_speedKm > SPEED_OFFSET)
    		{
            	// only if we've moved a certain speed
    			
        		//  atan(changeY/changeX) is in the range of -90 to 90 degrees.
        		//  Adjust it to a range of 0 - 360:
        		//   straight right is 0 degrees, straight up is 90 degrees,
        		//   straight left is 180 degrees, straight down is 270 degrees
        		      		      		    			
        	    double changeX, changeY;
        	    changeX = _currentPoint.getLog() - _previousPoint.getLog();
        		changeY = _currentPoint.getLat() - _previousPoint.getLat();

        		double degree = -1;
        		
        		if (changeX != 0)        			
        		{
        			// The series atan returns -90..90 degrees, so the quadrant is rebuilt from the
        			// signs of changeX and changeY. For example, changeX=-1 and changeY=1 gives
        			// -45 + 180 = 135.
        			degree = Utilities.atan (changeY/changeX);	// actuall angle
	        		if (changeX < 0)
	        			// adjust for the left side
	        			degree += 180;
	        		if ((changeX > 0) && (changeY < 0))
	        			// adjust for degrees of  -90 (down) - 0, right side
	        			// for range 0 - 360, we adjust only down side (between 0 and -90)
	        			degree += 360;
        		}
        		else if (changeX == 0)
        		{
        			// atan defies us here, since division by 0... 
        			// handle manually
        			if (changeY > 0)
        				degree = 90;
        			else if (changeY < 0)
        				degree = 270;
        			else if (changeY == 0)
        			{
        				// No movement at all gives no usable angle, so the old direction is
        				// returned unchanged, even when it is -1.
        				_direction = _oldDirection;
        				return _direction;
        			}
        		}
        		
        		// calculating 
        		if  (_oldDirection != -1)
        		{
        			// we have an old direction. we need to compare to old one
        			// to prevent flickering
        			
        			// get the angle which matches the old direction
        			double oldDirectionDegree = getDegreeByDirection (_oldDirection);
        			
        			// The tolerance band is plus or minus DIRECTION_ANGEL_OFFSET (15) degrees
        			// around the old direction's angle. A new code is picked only outside that
        			// band, so small wobbles near a sector edge do not switch the direction.
        			if (degree <= oldDirectionDegree + DIRECTION_ANGEL_OFFSET
        					&&  
        				degree >=  oldDirectionDegree - DIRECTION_ANGEL_OFFSET)
        				// direction change is less than OFFSET degrees, keep old direction
        				_direction  = _oldDirection;
        			else 
        				// direction changed a lot, so we set a new direction
        				_direction  = getDirectionByDegree (degree);
        			
        		}       		
        		else
        			_direction  = getDirectionByDegree (degree);
    		}
        	else
        		// moving too slow, keep old direction
        		_direction = _oldDirection;
    	}
    	else
    		// still searching for position, direction unknown
    		// keep old direction
    		_direction = _oldDirection;

    	return _direction;
    }


    public static Double getDirectionAngle()
    {
	Point _currentPoint = CurrentPosition.getAccurateCurrentPoint();
	Point _previousPoint = CurrentPosition.getAccuratePreviousPoint();

	Double degree;

	if (_currentPoint != null && _previousPoint != null)
	{
	    double changeX = _currentPoint.getLog() - _previousPoint.getLog();
	    double changeY = _currentPoint.getLat() - _previousPoint.getLat();

	    // The angle keeps its quadrant, in the -180..180 range, so opposite headings differ by 180.
	    degree = new Double(Math.toDegrees(Math.atan2(changeY, changeX)));

	}
	else
	{
	    degree = null;
	}

	return degree;
    }

    public static boolean hasCarTurned(Double previousAngle, Double currentAngle)
    {
	if (previousAngle == null || currentAngle == null)
	{
	    return false;
	}

	// The difference is folded into 0..180 so that angles across the wrap count as close. For
	// example, 350 and 10 give 340, which folds to 20, so no turn.
	double degree_diff = previousAngle - currentAngle;
	degree_diff = Math.abs(degree_diff);
	if (degree_diff > 180)
	    degree_diff = 360 - degree_diff;
	// A turn means at least 30 degrees between the two angles. If either angle is null, the result
	// is always false.
	if (degree_diff >= 30 )
	{
	    return true;
	}
	else
	{
	    return false;
	}
    }

   /**
    * This maps a direction code to the centre angle of its sector, the inverse of
    * getDirectionByDegree. Code 4 maps to 360 rather than 0, so the tolerance check above 345
    * works. Near 0 that check compares raw numbers, with no wrap-around. Unknown codes return -1.
    */
   public static double getDegreeByDirection(int _direction) {
	double degree = -1;
	switch (_direction) {
	case 4:
	    degree = 360;
	    break;
	case 7:
	    degree = 45;
	    break;
	case 8:
	    degree = 90;
	    break;
	case 9:
	    degree = 135;
	    break;
	case 6:
	    degree = 180;
	    break;
	case 3:
	    degree = 225;
	    break;
	case 2:
	    degree = 270;
	    break;
	case 1:
	    degree = 315;
	    break;
	case 74:
	    degree = 22.5;
	    break;
	case 87:
	    degree = 67.5;
	    break;
	case 89:
	    degree = 112.5;
	    break;
	case 96:
	    degree = 157.5;
	    break;
	case 36:
	    degree = 202.5;
	    break;
	case 23:
	    degree = 247.5;
	    break;
	case 21:
	    degree = 292.5;
	    break;
	case 14:
	    degree = 337.5;
	    break;
	}
 
    	return degree;
    }
    
   public static int getDirectionByDegree (double degree)
   {
	   int _direction = -1;
	   // The circle is split into 16 sectors of 22.5 degrees, with edges at odd multiples of
	   // 11.25. Each sector is centred on the angle that getDegreeByDirection gives for the same
	   // code. The first sector wraps around 0, covering above 348.75 and from 0 to 11.25.
	   // Negative input matches no branch and returns -1.
	   if ((degree > 360-1*11.25) ||
			   (degree >= 0 && degree<= 11.25))
		   _direction = 4;
	   else if (degree > 11.25 && degree <= 3*11.25)
		   _direction = 74;
	   else if (degree > 3*11.25 && degree <= 5*11.25)
		   _direction = 7;
	   else if (degree > 5*11.25 && degree <= 7*11.25)
		   _direction = 87;
	   else if (degree > 7*11.25 && degree <= 9*11.25)
		   _direction = 8;
	   else if (degree > 9*11.25 && degree <= 11*11.25)
		   _direction = 89;
	   else if (degree > 11*11.25 && degree <= 13*11.25)
		   _direction = 9;
	   else if (degree > 13*11.25 && degree <= 15*11.25)
		   _direction = 96;
	   else if (degree > 15*11.25 && degree <= 17*11.25)
		   _direction = 6;
	   else if (degree > 17*11.25 && degree <= 19*11.25)
		   _direction = 36;
	   else if (degree > 19*11.25 && degree <= 21*11.25)
		   _direction = 3;
	   else if (degree > 21*11.25 && degree <= 23*11.25)
		   _direction = 23;
	   else if (degree > 23*11.25 && degree <= 25*11.25)
		   _direction = 2;
	   else if (degree > 25*11.25 && degree <= 27*11.25)
		   _direction = 21;
	   else if (degree > 27*11.25 && degree <= 29*11.25)
		   _direction = 1;
	   else if (degree > 29*11.25 && degree <= 31*11.25)
		   _direction = 14;
	   
	   return _direction;
   }
   
    // Arc tangent in degrees, computed with a Taylor series
    public static double atan (double d)
    {
    	int n=1;
    	double sum=0;
    	int sign=1;
    	
    	boolean subDegree = false;
    	// Outside [-1, 1] the series does not converge, so it uses atan(d) = ±90 - atan(1/d). The
    	// sign follows d.
    	if (d < -1 || d > 1)
    	{
    		d = 1/d;
    		subDegree=true;
    	}
    	
    	// This sums the odd terms up to n=299, d^n/n, alternating in sign. Near |d|=1 the series
    	// converges slowly, so the result there is only approximate.
    	while (n<300)
    	{
    		// Take only the numbers with the following pattern in formula: 1, 3, 5...
    		if (n%2==1)
    		{
    			sum += sign*(pow(d,n)/n);
    			sign *=-1;
    		}
    		n++;	 		
    	}
    	
    	if (subDegree)
    	{    		
    		if (Math.toDegrees (sum) < 0)
    				return -(90-Math.abs (Math.toDegrees (sum)));
    		else
    				return 90  - Math.toDegrees (sum);
    	}
    	return Math.toDegrees (sum);
    }

    // "Power Of" operation - returns x^y
    public static double pow (double x, double y)
    {
    	double product =1;
    	int i=0;
    	
    	// Only whole repetitions are counted. A fractional y rounds up, and y <= 0 returns 1.
    	while (i<y)
    	{
    		product *= x;
    		i++;
    	}
    	
    	return product;
    }
    
    /*::  This function calculates the distance between two points (given the     :*/
    /*::  latitude/longitude of those points). It is being used to calculate     :*/
    /*::  the distance between two locations using geographic point values.    :*/
    /*::  This function can be used in the same way one might use the Haversine :*/
    /*::  equation to calculate distance.            :*/

    public static double getDistance (double lat1, double lon1, double lat2,
	    double lon2)
    {
	double theta = lon1 - lon2;
	double dist = Math.sin (deg2rad (lat1)) * Math.sin (deg2rad (lat2))
		+ Math.cos (deg2rad (lat1)) * Math.cos (deg2rad (lat2))
		* Math.cos (deg2rad (theta));
	// Rounding can push the cosine of a near-zero angle just above 1, where acos gives NaN.
	dist = Math.acos (Math.min (dist, 1));
	dist = rad2deg (dist);

	// This is the spherical law of cosines. The central angle in degrees, times 60, gives nautical
	// miles, times 1.1515 gives statute miles, and times 1.609344 km then 1000 gives meters. One
	// degree is about 111,189 m.
	dist = dist * 60 * 1.1515;

	dist = dist * 1.609344 * 1000; // METERS

	return (dist);
	// in meters
    }

    /*
     * This function converts decimal degrees to radians
     */
    public static double deg2rad (double deg)
    {
	return (deg * Math.PI / 180.0);
    }

    /*
     * This function converts radians to decimal degrees
     */
    public static double rad2deg (double rad)
    {
	return (rad * 180 / Math.PI);
    }
    
    private static int _seq_no = 1;
    
    public static void addUiEvent (String ui_id)
    {
    	String timeStamp = _df.format (new Date ());
    	
    	UI_Events ui_event = new UI_Events ();
    	ui_event.setUi_id (ui_id);
    	// The sequence number is static and starts at 1 for each process, shared by all callers.
    	ui_event.setSeq_no (Utilities._seq_no++);    	
    	// With no fix yet, the event records 0.0, 0.0 as its position.
    	if (CurrentPosition.getCurrentPoint() == null)
    	{
	    	ui_event.setLatitude (0.0);
	    	ui_event.setLongitude (0.0);    		
    	}
    	else
    	{
	    	ui_event.setLatitude (CurrentPosition.getCurrentPoint().getLat());
	    	ui_event.setLongitude (CurrentPosition.getCurrentPoint().getLog());
    	}
    	
    	ui_event.setTimestamp (timeStamp);
    	
    	// Events pile up in the public static list until some other code drains it.
    	Utilities.ui_events.add (ui_event);
    }
    
    // speed in meters/sec
    private static final int SPEED_OFFSET = 1;	// if speed < SPEED_OFFSET -> stopped..

    public static String convertArmyTime(String _time)
    {

	String inputPattern = "HH:mm";
	// doesn't matter if we put yyyy-MM-dd to dates, only time is presented in this format
	String outputPattern = "hh:mm aa";
	SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
	Date d = null;
	try
	{
	    // Input is 24-hour "HH:mm". For example, "14:05" becomes "02:05 PM". A time that does
	    // not parse is returned as it is.
	    d = inputFormat.parse (_time);
	} 
	catch (java.text.ParseException e)
	{
	    return _time;
	}
	
	SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

	return outputFormat.format(d);
    }

    public static String getMp3Name(String name)
    {
	String result = TAConfigurations.getConfigurations().getString(name);
	// A missing or empty configuration value falls back to the muted clip.
	if (result == null || result.equals(""))
	    result = "welcome_mute.mp3";

	return result;
    }

}
