package com.brasanix.update.android.service;

import android.content.Context;

import com.brasanix.update.android.model.UpdateModel;

/**
 * @描述: 更新检查服务</br>
 */
public interface UpdateService {

	/**
	 * Tells the update host the version of this app; null when no newer version is offered (or
	 * the host could not be reached).
	 */
	public UpdateModel getUpdateInfo(Context context);
}
