package com.brasanix.android.service;

import com.brasanix.android.model.MCShareSiteModel;

import java.util.List;

/**
 * The share sites of an app, as the share host keeps them for the user.
 */
public interface MCShareSyncSiteService {

	/**
	 * The sites the app can share to, each saying whether the user has bound it; an empty list
	 * when the host could not be reached.
	 */
	public List<MCShareSiteModel> getAllSites(String appKey, String domainUrl, String lan, String cty);

	/**
	 * Tells the share host which site (domain) uses the app key, adding or updating its record.
	 */
	public void addOrUpdateSite(String appKey, String domainUrl, String lan, String cty);
}
