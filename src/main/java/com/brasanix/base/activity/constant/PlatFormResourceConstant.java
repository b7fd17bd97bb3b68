/*
 * Builds a single table that maps platform ids to name strings. The first call to
 * getMCResourceConstant creates the only instance. Its constructor clears the static map, then
 * adds the Sina entry and after it the QQ entry, each only when the matching SharedPreferencesDB
 * setting equals 1. PLATFORM_RENREN is never added.
 */
package com.brasanix.base.activity.constant;

import android.content.Context;

import com.brasanix.forum.android.db.SharedPreferencesDB;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class PlatFormResourceConstant {

	public static final Long PLATFORM_SINA = 1L ;

	public static final Long PLATFORM_QQ = 20L;

	public static final Long PLATFORM_RENREN = 4L ;
	
	private static HashMap<Long, String> platformInfos = new LinkedHashMap<Long, String>();
	
    private static PlatFormResourceConstant platformResourceConstant;
	
	/**
	 * Only the first call's context is read, and later calls return the same instance even if the
	 * settings have since changed.
	 */
	public static PlatFormResourceConstant getMCResourceConstant(Context context) {
		if(platformResourceConstant == null) {
			platformResourceConstant = new PlatFormResourceConstant(context) ;
		}
		
		return platformResourceConstant ;
	} 

	private PlatFormResourceConstant(Context context) {
		platformInfos.clear() ;
		
		SharedPreferencesDB sharedPreferencesDB = SharedPreferencesDB.getInstance(context) ;
		
		if(sharedPreferencesDB.getConfigOfPowerModelWeiBoShow() == 1) {
			platformInfos.put(PLATFORM_SINA, "mc_sina") ;
		}
		
		if(sharedPreferencesDB.getConfigOfPowerModelQqShow() == 1) {
			platformInfos.put(PLATFORM_QQ, "mc_forum_shareto_icon7") ;
		}
	}

	public HashMap<Long, String> getPlatformInfos() {
		return platformInfos;
	}
}
