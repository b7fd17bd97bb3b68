// Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), which no registry
// serves. Only the members the app calls, plus the setters its LocationUtil uses to fill one
// from the device's LocationManager fix.
package com.baidu.location;

public class BDLocation {

	/** A fix from satellites. */
	public static final int TypeGpsLocation = 61;

	/** No fix: no location provider is available, or none answered in time. */
	public static final int TypeCriteriaException = 62;

	/** The network needed to resolve the fix was unavailable. */
	public static final int TypeNetWorkException = 63;

	/** A fix from the network (cell or wifi). */
	public static final int TypeNetWorkLocation = 161;

	/** A fix was had but the address service could not resolve it. */
	public static final int TypeServerError = 167;

	private int locType;

	private double longitude;

	private double latitude;

	private String city;

	private String district;

	private String street;

	private String addrStr;

	public int getLocType() {
		return locType;
	}

	public void setLocType(int locType) {
		this.locType = locType;
	}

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

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}
}
