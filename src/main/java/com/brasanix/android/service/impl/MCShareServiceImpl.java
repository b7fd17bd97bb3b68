package com.brasanix.android.service.impl;

import android.content.Context;

import com.brasanix.android.constants.MCShareBrasaNixApiConstant;
import com.brasanix.android.service.MCShareService;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.service.impl.RequestHelper;

import org.json.JSONObject;

import java.util.Map;

/**
 * Sharing through the host named by the string resource mc_share_base_request_url, as the user
 * signed in to the forum.
 */
public class MCShareServiceImpl implements MCShareService, MCShareBrasaNixApiConstant {

	private Context context;

	public MCShareServiceImpl(Context context) {
		this.context = context;
	}

	public String share(String appKey, String selectSiteIds, String content, String sharePic,
			String shareUrl, String shareType, String lan, String cty) {
		Map<String, String> params = RequestHelper.params(context);
		params.put(APP_KEY, appKey);
		params.put(SELECT_SITE_IDS, selectSiteIds);
		params.put(SHARE_CONTENT, content);
		params.put(PIC_PATH, sharePic);
		params.put(SHARE_URL, shareUrl);
		params.put("shareType", shareType);
		params.put(LAN, lan);
		params.put(COUNTRY, cty);
		params.put(USER_ID, String.valueOf(SharedPreferencesDB.getInstance(context).getUserId()));
		JSONObject reply = RequestHelper.postUrl(MCResource.getInstance(context)
				.getString("mc_share_base_request_url") + "share", params);
		if (RequestHelper.isOk(reply)) {
			return RS_SUCC;
		}
		return RequestHelper.getErrorCode(reply);
	}
}
