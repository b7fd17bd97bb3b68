/*
 * Asks the control host whether a forum key is paid for, and stores the answer as the powered-by
 * flag in SharedPreferencesDB.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.service.PayStateService;

import org.json.JSONObject;

import java.util.Map;

/**
 * The pay-state check, on the host named by the string resource mc_forum_controll_url.
 */
public class PayStateServiceImpl implements PayStateService {

	private Context context;

	public PayStateServiceImpl(Context context) {
		this.context = context;
	}

	public void controll(String forumKey) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("forumKey", forumKey);
		// The URL is the resource string with "state" appended directly; no separator is added
		// between them.
		JSONObject reply = RequestHelper.postUrl(MCResource.getInstance(context)
				.getString("mc_forum_controll_url") + "state", params);
		// Only an answer that says paid hides the "powered by" line.
		boolean paid = RequestHelper.isOk(reply) && reply.optInt("paid", 0) == 1;
		// The flag is overwritten on every call, so a failed check turns an earlier true back to
		// false.
		SharedPreferencesDB.getInstance(context).setPayStatePowerBy(paid);
	}
}
