/*
 * Wraps a single clip value in a field that is itself named mp3.
 */
package com.ixbenix.ctv.android.json;

public class Mp3 {
	private String mp3;

	public String getMp3() {
		return mp3;
	}
	public void setMp3(String mp3) {
		this.mp3 = mp3;
	}
}
