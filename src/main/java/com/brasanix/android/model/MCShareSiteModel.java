package com.brasanix.android.model;

import java.io.Serializable;

/**
 * One site that the share screen can post to.
 */
public class MCShareSiteModel implements Serializable {

	private static final long serialVersionUID = 7542870937716338203L;

	/** 站点图标地址 */
	private String siteImage;

	public String getSiteImage() {
		return siteImage;
	}

	public void setSiteImage(String siteImage) {
		this.siteImage = siteImage;
	}
}
