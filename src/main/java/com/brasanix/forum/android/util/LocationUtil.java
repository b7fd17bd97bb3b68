/*
 * Runs one location request at a time. startLocation registers a single listener with every usable
 * provider and arms a timeout; the first fix ends the request and is looked up in the Geocoder on
 * a worker thread. The result is then posted back to the main thread for the delegate. requestId
 * ties these together: each stop or start bumps it, and every late callback (listener, timeout,
 * worker result) compares the id it captured and drops itself on a mismatch. lastLocation keeps
 * the last delivered result for getLocation.
 */
package com.brasanix.forum.android.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.brasanix.forum.android.model.LocationModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Locates the device through its LocationManager and reports each request once, as a BDLocation,
 * to the LocationDelegate: the fix's longitude and latitude, with city, district, street and
 * address from the Geocoder. When POIs are asked for, the names of the places the Geocoder
 * finds at the fix follow through onReceivePoi. Both callbacks come on the main thread.
 */
public class LocationUtil {

	/** How many addresses the Geocoder is asked for; their names are the POIs. */
	private static final int MAX_ADDRESSES = 10;

	/** How long a request waits for a fix before it ends as failed, in milliseconds. */
	private static final long FIX_TIMEOUT = 15000;

	/**
	 * locationResults comes once per request: on the caller's thread when no provider is usable,
	 * otherwise on the main thread. onReceivePoi follows it only when requestPoi is set.
	 */
	public interface LocationDelegate {

		void locationResults(BDLocation location);

		void onReceivePoi(boolean hasPoi, List<String> poi);
	}

	private Context context;

	private boolean openGps;

	private LocationDelegate delegate;

	/**
	 * Null when the context has no location service, and getProviders then yields none.
	 */
	private LocationManager locationManager;

	private Handler handler;

	private LocationListener locationListener;

	/**
	 * Read when the result is delivered, not when the request starts, so changing it mid-request
	 * still takes effect.
	 */
	private boolean requestPoi;

	/** Counts the requests, so a result of a stopped or replaced request is dropped. */
	private int requestId;

	private BDLocation lastLocation;

	/**
	 * @param openGps true to use satellites as well as the network provider
	 */
	public LocationUtil(Context context, boolean openGps, LocationDelegate delegate) {
		this.context = context;
		this.openGps = openGps;
		this.delegate = delegate;
		this.locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// The timeout and the worker's result both run on the main looper, the same one the
		// listener gets its fixes on, so they never run at the same time.
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * The device's LocationManager, or null when the device has none.
	 */
	public LocationManager getLocationClient() {
		return locationManager;
	}

	public void setRequestPoi(boolean requestPoi) {
		this.requestPoi = requestPoi;
	}

	/**
	 * Starts one request; a request still running is replaced. With no usable provider the
	 * delegate gets TypeCriteriaException at once, and when no fix comes within FIX_TIMEOUT.
	 */
	public void startLocation() {
		// Stopping first bumps requestId, so the old request's listener, timeout and worker result
		// are all dropped; id is the new request's number.
		stopLocation();
		final int id = requestId;
		List<String> providers = getProviders();
		// Failures are not stored in lastLocation, so getLocation keeps returning the previous
		// fix.
		if (providers.isEmpty()) {
			BDLocation location = new BDLocation();
			location.setLocType(BDLocation.TypeCriteriaException);
			delegate.locationResults(location);
			return;
		}
		locationListener = new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				if (id != requestId) {
					return;
				}
				// The first fix from any provider ends the request. removeUpdates stops every
				// provider at once, and clearing locationListener tells the timeout that a fix
				// came.
				locationManager.removeUpdates(this);
				locationListener = null;
				resolve(id, location);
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
		};
		for (String provider : providers) {
			// Zero time and distance ask for a fix as soon as one is available, and with one
			// listener on several providers whichever answers first wins.
			locationManager.requestLocationUpdates(provider, 0, 0, locationListener,
					Looper.getMainLooper());
		}
		// The timeout sees locationListener null once a fix came, or a changed id once the request
		// was stopped or restarted, so only a request still waiting reports failure.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (id == requestId && locationListener != null) {
					stopLocation();
					BDLocation location = new BDLocation();
					location.setLocType(BDLocation.TypeCriteriaException);
					delegate.locationResults(location);
				}
			}
		}, FIX_TIMEOUT);
	}

	/**
	 * Ends the running request; nothing more reaches the delegate for it.
	 */
	public void stopLocation() {
		// The id is bumped even when no listener is left, which is what stops a worker still
		// resolving a fix from reaching the delegate.
		requestId++;
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		locationListener = null;
	}

	/**
	 * The last reported fix as a LocationModel (longitude, latitude, address), or null before
	 * the first one.
	 */
	public LocationModel getLocation() {
		if (lastLocation == null) {
			return null;
		}
		LocationModel locationModel = new LocationModel();
		locationModel.setLongitude(lastLocation.getLongitude());
		locationModel.setLatitude(lastLocation.getLatitude());
		locationModel.setAddrStr(lastLocation.getAddrStr());
		return locationModel;
	}

	/**
	 * The enabled providers this util may ask: network, and satellites when openGps is set.
	 */
	private List<String> getProviders() {
		List<String> providers = new ArrayList<String>();
		if (locationManager == null) {
			return providers;
		}
		if (openGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			providers.add(LocationManager.GPS_PROVIDER);
		}
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			providers.add(LocationManager.NETWORK_PROVIDER);
		}
		return providers;
	}

	/**
	 * Looks the fix up in the Geocoder off the main thread, then reports it. The type says how
	 * the address came: the provider's type when found, TypeNetWorkException when the Geocoder
	 * could not reach its service, TypeServerError when it has no service or no address.
	 */
	private void resolve(final int id, final Location fix) {
		// getFromLocation blocks on the network, so it runs on a new thread and the result goes
		// back through handler.
		new Thread() {

			@Override
			public void run() {
				final BDLocation location = new BDLocation();
				location.setLongitude(fix.getLongitude());
				location.setLatitude(fix.getLatitude());
				final List<String> pois = new ArrayList<String>();
				List<Address> addresses = null;
				int type;
				if (!Geocoder.isPresent()) {
					type = BDLocation.TypeServerError;
				} else {
					try {
						addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(
								fix.getLatitude(), fix.getLongitude(), MAX_ADDRESSES);
						// For example, a GPS fix with addresses gives TypeGpsLocation and a
						// network fix gives TypeNetWorkLocation. No addresses gives
						// TypeServerError, though the coordinates are still set.
						if (addresses == null || addresses.isEmpty()) {
							type = BDLocation.TypeServerError;
						} else if (LocationManager.GPS_PROVIDER.equals(fix.getProvider())) {
							type = BDLocation.TypeGpsLocation;
						} else {
							type = BDLocation.TypeNetWorkLocation;
						}
					} catch (IOException e) {
						type = BDLocation.TypeNetWorkException;
					}
				}
				location.setLocType(type);
				// Coordinates are always filled; city, district, street and address are set only
				// when an address came back.
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					location.setCity(textOf(address.getLocality()));
					location.setDistrict(textOf(address.getSubLocality()));
					location.setStreet(textOf(address.getThoroughfare()));
					// Uses the first address line when there is one, otherwise city, district and
					// street joined without separators.
					String addrStr = address.getMaxAddressLineIndex() >= 0 ? address
							.getAddressLine(0) : null;
					location.setAddrStr(addrStr != null ? addrStr : location.getCity()
							+ location.getDistrict() + location.getStreet());
					// The POIs are the distinct non-empty feature names of all returned addresses,
					// in the Geocoder's order.
					for (Address place : addresses) {
						String name = place.getFeatureName();
						if (name != null && name.length() > 0 && !pois.contains(name)) {
							pois.add(name);
						}
					}
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						// Checked on the main thread after the lookup, so a stop during the lookup
						// keeps the stale result from both the delegate and lastLocation.
						if (id != requestId) {
							return;
						}
						lastLocation = location;
						delegate.locationResults(location);
						if (requestPoi) {
							// The list is never null, and hasPoi only says whether it has entries.
							delegate.onReceivePoi(!pois.isEmpty(), pois);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Null fields become empty text, so the joined address never contains the word null.
	 */
	private static String textOf(String text) {
		return text == null ? "" : text;
	}
}
