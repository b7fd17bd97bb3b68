/*
 * Carries an update offer from the check service to the notice receiver as a Serializable intent
 * extra. Both fields are copied from the host's reply with optString, so they may be empty
 * strings.
 */
package com.brasanix.update.android.model;

import java.io.Serializable;

/**
 * @描述: 更新信息实体, broadcast by UpdateNoticeOSService when an update is found: the version
 * offered and where it is downloaded.
 */
public class UpdateModel implements Serializable {

	private static final long serialVersionUID = -4475010396861296583L;

	/** the newer version offered */
	private String version;

	/** where the newer version is downloaded */
	private String downloadUrl;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

}
