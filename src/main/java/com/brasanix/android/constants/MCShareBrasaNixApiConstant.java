package com.brasanix.android.constants;

/**
 * Holds the string keys for share API request and response fields, plus a few fixed values.
 * PLAT_TYPE_VALUE and SHARE_APP are integers, and RS_SUCC is a result string. RS_FAIL is a
 * readable message rather than a key. CONTENT and SHARE_CONTENT both equal "content", so either
 * name refers to the same field.
 */
public interface MCShareBrasaNixApiConstant {

	String IMEI = "imei";
	String MAC = "mac";
	String LAN = "lan";
	String STATE = "state";
	String COUNTRY = "cty";
	String IMSI = "imsi";
	// User agent
	String UA = "ua";
	String RS = "rs";
	String GZIP = "gzip";
	String SYS_VERSION = "version";

	String MARK = "mark";
	String IDS = "ids";
	String LIST = "list";
	String PHOTO_PATH = "photoPath";
	String PHOTO_BASE_PATH = "image_baseUrl";
	String SITE_ID = "id";
	String SITE_NAME = "name";
	String CONTENT = "content";
	String BASE_URL = "baseUrl";
	String APP_KEY = "appKey";
	String DOMAIN_URL = "domainUrl";
	String PIC_PATH = "picPath";
	String PLAT_TYPE = "platType";
	int PLAT_TYPE_VALUE = 1;
	String BIND_URL = "bindUrl";
	String IS_BIND = "bind";
	String SHARE_CONTENT = "content";
	String USER_ID = "userId";
	String SHARE_URL = "shareUrl";
	String SELECT_SITE_IDS = "selectSiteIds";
	String PACKAGE_NAME ="packageName";
	int SHARE_APP = 6;
	String SHARE_APP_CONTENT ="app_content";
	/**
	 * 返回的reason字段
	 */
	public static final String RS_REASON = "reason";
	public static final String RS_SUCC = "rs_succ";
	public static final String RS_FAIL = "Connection fail, pls try again.";

}
