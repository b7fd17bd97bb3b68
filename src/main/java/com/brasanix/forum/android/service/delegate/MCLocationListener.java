/*
 * Single-method callback through which a location lookup hands its result back to the caller.
 */
package com.brasanix.forum.android.service.delegate;

import android.location.Location;

/**
 * Receives the phone's position, or null when none could be had.
 */
public interface MCLocationListener {

	public void onLocationChanged(Location location);
}
