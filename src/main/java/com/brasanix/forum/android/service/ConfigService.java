package com.brasanix.forum.android.service;

import com.brasanix.forum.android.model.ConfigModel;

public interface ConfigService {

	/** The forum's module list and whether it has a portal; the forum key and id are kept. */
	public ConfigModel getConfigModel();
}
