/*
 * Fetches the plaza tile list from the server, stores the whole reply in SharedPreferencesDB under
 * one key, and rebuilds the list from that store on request. getPlazaAppModelListByNet compares
 * only the SDLIST array of the new reply with that of the stored one, through listOf, before it
 * overwrites the store. Both paths turn the array into models through parse. The link URL starts
 * from the same base URL as the fetch.
 */
package com.brasanix.plaza.android.service.impl;

import android.content.Context;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.service.impl.RequestHelper;
import com.brasanix.plaza.android.api.constant.PlazaApiConstant;
import com.brasanix.plaza.android.service.PlazaService;
import com.brasanix.plaza.android.service.model.PlazaAppModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The plaza tiles from the host named by the string resource mc_plaza_base_request_url. The last
 * list fetched is kept as the local one.
 */
public class PlazaServiceImpl implements PlazaService, PlazaApiConstant {

	/** name of the stored reply in SharedPreferencesDB */
	private static final String PLAZA_APPS = "plazaApps";

	/**
	 * Used for the request parameters, the preferences store and the resource lookup of the base
	 * URL.
	 */
	private Context context;

	public PlazaServiceImpl(Context context) {
		this.context = context;
	}

	/**
	 * Each model says isUpdate when the list differs from the one kept before.
	 */
	public List<PlazaAppModel> getPlazaAppModelListByNet(String mkey, long userId) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("forumKey", mkey);
		params.put("userId", String.valueOf(userId));
		JSONObject reply = RequestHelper.postUrl(getBaseUrl() + "apps", params);
		// On a failed reply the stored list is left untouched and null is returned, which callers
		// can tell apart from an empty list.
		if (!RequestHelper.isOk(reply)) {
			return null;
		}
		SharedPreferencesDB db = SharedPreferencesDB.getInstance(context);
		JSONArray list = reply.optJSONArray(SDLIST);
		// A reply without the array is normalized to "[]", so it compares equal to a stored reply
		// that also lacked one.
		String listJson = list == null ? "[]" : list.toString();
		// listOf gives null when nothing is stored, and equals(null) is false, so the first fetch
		// always counts as an update.
		boolean isUpdate = !listJson.equals(listOf(db.getReplyCache(PLAZA_APPS)));
		// This store must come after the comparison. If the two lines were swapped, the new list
		// would be compared with itself and isUpdate would always be false.
		db.setReplyCache(PLAZA_APPS, reply.toString());
		List<PlazaAppModel> models = parse(list);
		// Every model carries the same flag, because it describes the list as a whole and not a
		// single tile.
		for (int i = 0; i < models.size(); i++) {
			models.get(i).setUpdate(isUpdate);
		}
		return models;
	}

	/**
	 * null when no list has been fetched yet.
	 */
	public List<PlazaAppModel> getPlazaAppModelListByLocal() {
		String stored = SharedPreferencesDB.getInstance(context).getReplyCache(PLAZA_APPS);
		// An empty stored string is treated as nothing stored. A stored reply that does not parse
		// also gives null, in the catch below.
		if ("".equals(stored)) {
			return null;
		}
		try {
			return parse(new JSONObject(stored).optJSONArray(SDLIST));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The caller passes the forum key, the tile's id and the user id, in that order (the
	 * parameter names of the interface say otherwise). The link is answered by the plaza host,
	 * which sends the browser on to the tile's page.
	 */
	public String getPlazaLinkUrl(String forumKey, long modelId, long userId) {
		try {
			// Only forumKey is URL-encoded, and a null key becomes an empty value; the ids are
			// numbers and need no encoding. For key "a&b", id 7 and user 3, the tail is MID +
			// "=7&forumKey=a%26b&userId=3".
			return getBaseUrl() + "link?" + MID + "=" + modelId + "&forumKey="
					+ URLEncoder.encode(forumKey == null ? "" : forumKey, "UTF-8") + "&userId=" + userId;
		} catch (UnsupportedEncodingException e) {
			// Java platforms must support UTF-8, so this branch is not reached in practice.
			return null;
		}
	}

	/**
	 * Extracts the SDLIST array text from a stored reply, using the same "[]"-for-missing form as
	 * the fresh reply. Null means nothing is stored or the text does not parse, and null never
	 * equals a fresh list.
	 */
	private String listOf(String stored) {
		if ("".equals(stored)) {
			return null;
		}
		try {
			JSONArray list = new JSONObject(stored).optJSONArray(SDLIST);
			return list == null ? "[]" : list.toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Never returns null, because a missing array yields an empty list. Missing fields in a row
	 * read as 0 or "" through the opt getters. modelDrawable stays null, so fetched tiles show no
	 * picture in PlazaFragment.
	 */
	private List<PlazaAppModel> parse(JSONArray list) {
		List<PlazaAppModel> models = new ArrayList<PlazaAppModel>();
		if (list == null) {
			return models;
		}
		for (int i = 0; i < list.length(); i++) {
			JSONObject row = list.optJSONObject(i);
			PlazaAppModel model = new PlazaAppModel();
			model.setModelId(row.optLong(MID));
			model.setModelName(row.optString(MN));
			model.setModelAction(row.optInt(ACT));
			models.add(model);
		}
		return models;
	}

	/**
	 * Both the fetch and the link start from this value, with "apps" or "link?" appended directly
	 * and no separator added.
	 */
	private String getBaseUrl() {
		return MCResource.getInstance(context).getString("mc_plaza_base_request_url");
	}
}
