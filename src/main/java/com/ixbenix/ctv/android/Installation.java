/*
 * Builds the device identifier from telephony data. It takes the SIM serial number, or the device
 * ID when no SIM serial is available, hashes it and appends the configured DeviceID string.
 */
package com.ixbenix.ctv.android;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Installation {
    @SuppressWarnings("unused")
	private static final String INSTALLATION = "INSTALLATION";
    private static String sID = null;
 
    /**
     * Recomputes the identifier on every call and stores it in sID. On the emulator, whose model
     * reports google_sdk, the result gets a simulator- prefix.
     */
    public synchronized static String id(Context context) throws TAException {
    	sID = getHashedSimSerialNumber(context);        
		return (android.os.Build.MODEL.equals("google_sdk")) ? "simulator-"+sID : sID;
    } 
 
    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }
    
    /**
     * Throws TAException when the telephony service is missing or neither identifier is available,
     * so no partial ID is ever returned.
     */
    private static String getHashedSimSerialNumber(Context context) throws TAException {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm == null) {
			throw new TAException("Couldn't retrieve TELEPHONY_SERVICE, this application works with Android phones only!");
		}
		String id = tm.getSimSerialNumber();
		if(id == null) {
			id = tm.getDeviceId();
		}
		if(id == null) {
			throw new TAException("Couldn't retrieve device ID, if your phone works with a SIM card please ensure the SIM card is inserted and restart the application!");
		}
		id = Utilities.hashString(id);
		return id + TAConfigurations.getConfigurations().getString("DeviceID");
	}
}
