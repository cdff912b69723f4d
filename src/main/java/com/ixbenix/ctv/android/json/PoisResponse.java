/*
 * Holds a reply carrying an array of Pois, which is null if the property is missing.
 */
package com.ixbenix.ctv.android.json;

public class PoisResponse {
	private Pois[] pois;

	public void setPois(Pois[] pois) {
		this.pois = pois;
	}

	public Pois[] getPois() {
		return pois;
	}

}
