package com.brasanix.android.service;

/**
 * Shares a text (and a picture) to the share sites the user has bound.
 */
public interface MCShareService {

	/**
	 * Shares to the sites whose ids are in selectSiteIds (comma separated). Returns
	 * MCShareBrasaNixApiConstant.RS_SUCC when it went, else the reason it failed.
	 */
	public String share(String appKey, String selectSiteIds, String content, String sharePic,
			String shareUrl, String shareType, String lan, String cty);
}
