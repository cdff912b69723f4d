/*
 * Converts between Java objects and JSON text for the request and response classes, using one
 * shared Jackson ObjectMapper. Both directions wrap any failure in a TAException that keeps the
 * original cause. The read path also logs the input text first.
 */
package com.ixbenix.ctv.android.json;

import android.util.Log;

import com.ixbenix.ctv.android.TAContext;
import com.ixbenix.ctv.android.TAException;

import java.io.ByteArrayOutputStream;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class JSONSerializer {
	private static ObjectMapper mapper = new ObjectMapper();
	static {
		// With this turned off, JSON properties that have no matching setter are skipped instead
		// of making the whole read fail.
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}
	public static String writeObject(Object _value) throws TAException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The mapper writes bytes into the in-memory stream; toString then turns those bytes
			// back into a String for the caller.
			mapper.writeValue(out, _value);
			out.close();
			return out.toString();
		}
		catch (Throwable t) {
			throw new TAException("Couldn't serialize object to JSON!", t);
		}	
	}
	
	/**
	 * Takes a raw Class and returns Object, so the caller must cast the result to the class it
	 * passed.
	 */
	public static Object readObject(String _str, Class _objectClass) throws TAException {
		try {
			
			return mapper.readValue(_str, _objectClass);
		}
		catch (Throwable t) {
			// The raw input is logged under TAContext.LOG_TAG before rethrowing, so the failing
			// JSON can be seen in the log.
			Log.e(TAContext.LOG_TAG, "_str = " + _str);
			throw new TAException("Couldn't deserialize JSON to object!", t);
		}
	}
}
