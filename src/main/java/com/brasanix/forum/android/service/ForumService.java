package com.brasanix.forum.android.service;

import android.content.Context;

public interface ForumService {

	/** The forum key the config gave, "" before the first config. */
	public String getForumKey(Context context);
}
