/*
 * Checks for a newer build. It posts this package's name and versionName, together with
 * RequestHelper's common params, to the check path on the update host. It returns a model only
 * when the reply is ok and has_update is 1.
 */
package com.brasanix.update.android.service.impl;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.service.impl.RequestHelper;
import com.brasanix.update.android.model.UpdateModel;
import com.brasanix.update.android.service.UpdateService;

import org.json.JSONObject;

import java.util.Map;

/**
 * @描述: 更新检查, on the host named by the string resource mc_update_domain_url</br>
 */
public class UpdateServiceImpl implements UpdateService {

	/** The check runs on the context each call is given. */
	public UpdateServiceImpl(Context context) {
	}

	public UpdateModel getUpdateInfo(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// an unknown version is sent empty
		}
		Map<String, String> params = RequestHelper.params(context);
		params.put("version", version);
		params.put("packageName", context.getPackageName());
		// The host string is concatenated as is, so mc_update_domain_url needs its trailing slash
		// for the path to end in /check.
		JSONObject reply = RequestHelper.postUrl(MCResource.getInstance(context)
				.getString("mc_update_domain_url") + "check", params);
		// A missing has_update counts as 0, so such a reply is treated the same as a failed
		// request: no update.
		if (!RequestHelper.isOk(reply) || reply.optInt("has_update", 0) != 1) {
			return null;
		}
		UpdateModel updateModel = new UpdateModel();
		updateModel.setVersion(reply.optString("version"));
		updateModel.setDownloadUrl(reply.optString("url"));
		return updateModel;
	}
}
