/*
 * Reads the display size, converts units and reads the subscriber and device ids from the platform
 * services. It also finds a one-off position through the plain LocationManager. Every method asks
 * the system anew on each call and keeps no state. getLocation prefers a cached fix and registers
 * a listener only when there is none; that listener removes itself after the first fix.
 */
package com.brasanix.forum.android.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.TypedValue;

import com.brasanix.forum.android.service.delegate.MCLocationListener;

import java.util.List;

public class PhoneUtil {

	/**
	 * Screen width in pixels.
	 */
	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Screen height in pixels.
	 */
	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Converts a size in the given TypedValue unit (e.g. COMPLEX_UNIT_DIP) to whole pixels,
	 * truncated.
	 */
	public static int getRawSize(Context context, int unit, float size) {
		// For example, 10 dip at density 2.75 is 27.5, truncated to 27.
		return (int) TypedValue.applyDimension(unit, size, context.getResources()
				.getDisplayMetrics());
	}

	/**
	 * The SIM's subscriber id, or "" when the phone gives none (no SIM, or no phone-state
	 * permission).
	 */
	public static String getIMSI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = null;
		try {
			// A missing TelephonyManager and a refused permission both become null, then an empty
			// string.
			imsi = telephonyManager == null ? null : telephonyManager.getSubscriberId();
		} catch (SecurityException e) {
			imsi = null;
		}
		return imsi == null ? "" : imsi;
	}

	/**
	 * The device id, or "" when the phone gives none (no telephony, or no phone-state
	 * permission).
	 */
	public static String getIMEI(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		try {
			imei = telephonyManager == null ? null : telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			imei = null;
		}
		return imei == null ? "" : imei;
	}

	/**
	 * Asks the phone's own location providers for a position. The newest last known fix of an
	 * enabled provider is reported at once; without one, the first fix of an enabled provider is
	 * awaited on the main thread. With no provider enabled the listener gets null.
	 */
	public static void getLocation(Context context, final MCLocationListener listener) {
		final LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			// With no service, no enabled provider or none that can be asked, the listener is
			// called at once on the caller's thread with null, so callers must accept a null
			// Location.
			listener.onLocationChanged(null);
			return;
		}
		// Only enabled providers are listed, and these can include the passive one.
		List<String> providers = locationManager.getProviders(true);
		if (providers == null || providers.isEmpty()) {
			listener.onLocationChanged(null);
			return;
		}

		Location best = null;
		for (String provider : providers) {
			Location location = locationManager.getLastKnownLocation(provider);
			// The newest fix by time wins whatever its accuracy: a network fix a minute old beats
			// a GPS fix an hour old.
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		if (best != null) {
			listener.onLocationChanged(best);
			return;
		}

		// The passive provider only repeats other providers' fixes, so it cannot be asked for one.
		String provider = null;
		// Network is tried before GPS, then any other provider that is not passive.
		if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
			provider = LocationManager.NETWORK_PROVIDER;
		} else if (providers.contains(LocationManager.GPS_PROVIDER)) {
			provider = LocationManager.GPS_PROVIDER;
		} else {
			for (String enabled : providers) {
				if (!LocationManager.PASSIVE_PROVIDER.equals(enabled)) {
					provider = enabled;
					break;
				}
			}
		}
		if (provider == null) {
			listener.onLocationChanged(null);
			return;
		}
		// No timeout is set here, so the listener is called only when a fix arrives.
		locationManager.requestLocationUpdates(provider, 0, 0, new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				// Removing itself makes this a one-shot request, and the fix reaches the caller on
				// the main thread.
				locationManager.removeUpdates(this);
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		}, Looper.getMainLooper());
	}
}
