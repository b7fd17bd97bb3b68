/*
 * Fetches the forum configuration from forum/config and stores the forum-wide values (key, id,
 * type, version, channel, app key) in SharedPreferencesDB. It returns a ConfigModel with the
 * portal flag and the module list, each module carrying its type, name, icon and list, detail and
 * board styles.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ConfigModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.service.ConfigService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ConfigServiceImpl implements ConfigService {

	private Context context;

	public ConfigServiceImpl(Context context) {
		this.context = context;
	}

	@Override
	public ConfigModel getConfigModel() {
		JSONObject reply = RequestHelper.post(context, "forum/config", RequestHelper.params(context));
		ConfigModel configModel = RequestHelper.fill(reply, new ConfigModel());
		// On an error reply nothing is stored, so the values kept from the last successful call
		// stay in place.
		if (configModel.getErrorCode() != null) {
			return configModel;
		}
		SharedPreferencesDB db = SharedPreferencesDB.getInstance(context);
		// ForumServiceImpl.getForumKey reads this key back.
		db.setForumKey(reply.optString("forum_key"));
		db.setForumid(reply.optLong("forum_id"));
		db.setForumType(reply.optString("forum_type"));
		db.setdiscusVersion(reply.optString("version"));
		db.setChannelId(reply.optInt("channel_id"));
		db.setWeiXinAppKey(reply.optString("weixin_app_key"));
		// Only the value 1 counts as having a portal; a missing or other value gives false.
		configModel.setHasPortal(reply.optInt("has_portal") == 1);
		List<ModuleModel> modules = new ArrayList<ModuleModel>();
		JSONArray rows = reply.optJSONArray("list");
		// A reply without a list gives an empty module list rather than null.
		if (rows != null) {
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.optJSONObject(i);
				ModuleModel module = new ModuleModel();
				module.setModuleType(row.optInt("type"));
				module.setModuleName(row.optString("name"));
				module.setModuleIcon(row.optString("icon"));
				module.setListStyle(row.optInt("list_style"));
				module.setDetailStyle(row.optInt("detail_style"));
				module.setBoardStyle(row.optInt("board_style"));
				modules.add(module);
			}
		}
		configModel.setModuleList(modules);
		return configModel;
	}
}
