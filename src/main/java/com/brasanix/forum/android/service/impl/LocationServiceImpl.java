/*
 * Sends the device's coordinates to the server and keeps the result in the SharedPreferencesDB
 * reply cache as a small JSON string, one entry per user. The entry holds the coordinates and the
 * address text the server returns. saveLocation writes that entry, and getLocalLocationInfo reads
 * it back later without a request.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.LocationModel;
import com.brasanix.forum.android.service.LocationService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class LocationServiceImpl implements LocationService {

	/** reply cache name prefix of the location saved last, per user */
	private static final String LOCATION = "location_";

	private Context context;

	public LocationServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	public LocationModel saveLocation(double longitude, double latitude) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("longitude", String.valueOf(longitude));
		params.put("latitude", String.valueOf(latitude));
		// The address comes only from the reply; the coordinates in the model are the ones passed
		// in, not values echoed by the server.
		JSONObject reply = RequestHelper.post(context, "user/location", params);
		LocationModel locationModel = new LocationModel();
		locationModel.setLongitude(longitude);
		locationModel.setLatitude(latitude);
		locationModel.setAddrStr(reply.optString("addr_str"));
		JSONObject saved = new JSONObject();
		try {
			saved.put("longitude", longitude);
			saved.put("latitude", latitude);
			saved.put("addr_str", locationModel.getAddrStr());
		} catch (JSONException e) {
			// cannot happen with these keys and finite numbers
		}
		SharedPreferencesDB db = SharedPreferencesDB.getInstance(context);
		// The entry is named after the user id held by SharedPreferencesDB, e.g. "location_42", so
		// getLocalLocationInfo finds it only when called with that same id.
		db.setReplyCache(LOCATION + db.getUserId(), saved.toString());
		return locationModel;
	}

	@Override
	public LocationModel getLocalLocationInfo(long userId) {
		String json = SharedPreferencesDB.getInstance(context).getReplyCache(LOCATION + userId);
		// An empty cached string means nothing was saved for this user, which gives null rather
		// than an empty model.
		if (json.length() == 0) {
			return null;
		}
		JSONObject saved = RequestHelper.toJson(json);
		LocationModel locationModel = new LocationModel();
		// Missing keys give NaN coordinates and an empty address, as optDouble and optString
		// return them.
		locationModel.setLongitude(saved.optDouble("longitude"));
		locationModel.setLatitude(saved.optDouble("latitude"));
		locationModel.setAddrStr(saved.optString("addr_str"));
		return locationModel;
	}
}
