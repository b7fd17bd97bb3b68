/*
 * Returns the forum key last stored in SharedPreferencesDB, which ConfigServiceImpl.getConfigModel
 * writes after a successful forum/config reply.
 */
package com.brasanix.forum.android.service.impl;

import android.content.Context;

import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.service.ForumService;

public class ForumServiceImpl implements ForumService {
	public ForumServiceImpl() {
	}

	@Override
	public String getForumKey(Context context) {
		return SharedPreferencesDB.getInstance(context).getForumKey();
	}
}
