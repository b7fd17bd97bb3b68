package com.brasanix.android.service.impl;

import android.content.Context;

import com.brasanix.android.constants.MCShareBrasaNixApiConstant;
import com.brasanix.android.model.MCShareSiteModel;
import com.brasanix.android.service.MCShareSyncSiteService;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.service.impl.RequestHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The share sites on the host named by the string resource mc_share_base_request_url. The user
 * is the one signed in to the forum.
 */
public class MCShareSyncSiteServiceImpl implements MCShareSyncSiteService, MCShareBrasaNixApiConstant {

	private Context context;

	public MCShareSyncSiteServiceImpl(Context context) {
		this.context = context;
	}

	public List<MCShareSiteModel> getAllSites(String appKey, String domainUrl, String lan, String cty) {
		JSONObject reply = RequestHelper.postUrl(getBaseUrl() + "sites",
				siteParams(appKey, domainUrl, lan, cty));
		List<MCShareSiteModel> sites = new ArrayList<MCShareSiteModel>();
		JSONArray list = reply.optJSONArray(LIST);
		if (list == null) {
			return sites;
		}
		for (int i = 0; i < list.length(); i++) {
			JSONObject row = list.optJSONObject(i);
			MCShareSiteModel site = new MCShareSiteModel();
			site.setSiteId(row.optLong(SITE_ID));
			site.setSiteName(row.optString(SITE_NAME));
			site.setSiteImage(row.optString(PHOTO_PATH));
			site.setBindUrl(row.optString(BIND_URL));
			site.setBind(row.optInt(IS_BIND, 0) == 1);
			sites.add(site);
		}
		return sites;
	}

	public void addOrUpdateSite(String appKey, String domainUrl, String lan, String cty) {
		RequestHelper.postUrl(getBaseUrl() + "site", siteParams(appKey, domainUrl, lan, cty));
	}

	private Map<String, String> siteParams(String appKey, String domainUrl, String lan, String cty) {
		Map<String, String> params = RequestHelper.params(context);
		params.put(APP_KEY, appKey);
		params.put(DOMAIN_URL, domainUrl);
		params.put(LAN, lan);
		params.put(COUNTRY, cty);
		params.put(USER_ID, String.valueOf(SharedPreferencesDB.getInstance(context).getUserId()));
		return params;
	}

	private String getBaseUrl() {
		return MCResource.getInstance(context).getString("mc_share_base_request_url");
	}
}
