/*
 * Contract for saving a position fix as the login user's location and reading back the location
 * saved for a user.
 */
package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.LocationModel;

public interface LocationService {

	/** Keeps the fix as the login user's location, with the address text the server finds. */
	public LocationModel saveLocation(double longitude, double latitude);

	/** The location saved last for the user, or null. */
	public LocationModel getLocalLocationInfo(long userId);
}
