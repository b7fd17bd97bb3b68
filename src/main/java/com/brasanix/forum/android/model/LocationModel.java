/*
 * Serializable position bean. Both coordinates default to 0.0, so an unset fix cannot be told
 * apart from a real point at latitude 0, longitude 0; addrStr stays null until set.
 */
package com.brasanix.forum.android.model;

import java.io.Serializable;

/**
 * A position fix: coordinates and the address text found for them.
 */
public class LocationModel implements Serializable {

	private static final long serialVersionUID = 3968119136634403395L;

	/** longitude */
	private double longitude;

	/** latitude */
	private double latitude;

	/** address text */
	private String addrStr;

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}

}
