package com.brasanix.android.model;

import java.io.Serializable;

/**
 * One site that the share screen can post to.
 */
public class MCShareSiteModel implements Serializable {

	private static final long serialVersionUID = 7542870937716338203L;

	private long siteId;

	private String siteName;

	/** 站点图标地址 */
	private String siteImage;

	/** the page where the user binds the site */
	private String bindUrl;

	/** whether the user has bound the site */
	private boolean bind;

	public long getSiteId() {
		return siteId;
	}

	public void setSiteId(long siteId) {
		this.siteId = siteId;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getBindUrl() {
		return bindUrl;
	}

	public void setBindUrl(String bindUrl) {
		this.bindUrl = bindUrl;
	}

	public boolean isBind() {
		return bind;
	}

	public void setBind(boolean bind) {
		this.bind = bind;
	}

	public String getSiteImage() {
		return siteImage;
	}

	public void setSiteImage(String siteImage) {
		this.siteImage = siteImage;
	}
}
