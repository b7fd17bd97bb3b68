/*
 * Wraps one private SharedPreferences file with a typed getter and setter per value; each setter
 * writes through commit, which saves to disk on the calling thread before it returns. Keys ending
 * in an underscore are prefixes with the user id or list name appended, so each user or list gets
 * its own entry; for example, the reply count of user 42 is stored under replyCount_42. Getters
 * never return null for a missing value but fall back to fixed defaults: 0, empty text, false, or
 * true for the picture and location flags.
 */
package com.brasanix.forum.android.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.brasanix.forum.android.model.SettingModel;

/**
 * The forum's small local settings and counters in one preferences file: the login user, the
 * forum's identity, the power-by settings, the heart-beat times and counts per user, the last
 * refresh time per list and the stored push messages.
 */
public class SharedPreferencesDB {

	private static final String PREFS_NAME = "mc_forum_shared_preferences";

	/**
	 * These strings are the names stored on disk; changing one makes existing installs lose the
	 * value kept under the old name.
	 */
	private static final String USER_ID = "userId";
	private static final String FORUM_KEY = "forumKey";
	private static final String FORUM_ID = "forumId";
	private static final String FORUM_TYPE = "forumType";
	private static final String DISCUS_VERSION = "discusVersion";
	private static final String CHANNEL_ID = "channelId";
	private static final String WEIXIN_APP_KEY = "weiXinAppKey";
	private static final String PAY_STATE_POWER_BY = "payStatePowerBy";
	private static final String PIC_MODE_FLAG = "picModeFlag";
	private static final String LOCATION_FLAG = "locationFlag_";
	private static final String START_TIME = "startTime";
	private static final String PUSH_MSG_LIST_JSON = "pushMsgListJson";
	private static final String POWER_PLUG_CHECK = "powerPlugCheck";
	private static final String POWER_QQ_SHOW = "powerQqShow";
	private static final String POWER_WEIBO_SHOW = "powerWeiBoShow";
	private static final String AT_ME_TIME = "atMeTime_";
	private static final String AT_ME_COUNT = "atMeCount_";
	private static final String REPLY_TIME = "replyTime_";
	private static final String REPLY_COUNT = "replyCount_";
	private static final String LIST_LAST_UPDATE_DATE = "listLastUpdateDate_";
	private static final String ACCESS_TOKEN = "accessToken";
	private static final String REPLY_CACHE = "replyCache_";

	private static SharedPreferencesDB sharedPreferencesDB;

	/**
	 * Kept so getInstance can tell whether a later context belongs to the same application.
	 */
	private Context appContext;

	private SharedPreferences prefs;

	private SharedPreferencesDB(Context context) {
		appContext = context.getApplicationContext();
		// MODE_PRIVATE keeps the file readable by this application only.
		prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * One instance for the application, built on the application context whatever context is given.
	 */
	public static synchronized SharedPreferencesDB getInstance(Context context) {
		// Rebuilds the instance when the given context has a different application context from
		// the stored one; within a single application it builds once and is then reused.
		if (sharedPreferencesDB == null || sharedPreferencesDB.appContext != context.getApplicationContext()) {
			sharedPreferencesDB = new SharedPreferencesDB(context);
		}
		return sharedPreferencesDB;
	}

	/** the id of the user logged in, 0 when nobody is */
	public long getUserId() {
		return prefs.getLong(USER_ID, 0);
	}

	public void setUserId(long userId) {
		// Each setter opens its own editor, so two setters called in a row make two separate disk
		// writes, not one.
		prefs.edit().putLong(USER_ID, userId).commit();
	}

	public String getForumKey() {
		return prefs.getString(FORUM_KEY, "");
	}

	public void setForumKey(String forumKey) {
		prefs.edit().putString(FORUM_KEY, forumKey).commit();
	}

	public long getForumid() {
		return prefs.getLong(FORUM_ID, 0);
	}

	public void setForumid(long forumId) {
		prefs.edit().putLong(FORUM_ID, forumId).commit();
	}

	/** the kind of server, e.g. "phpwind"; empty when unknown */
	public String getForumType() {
		return prefs.getString(FORUM_TYPE, "");
	}

	public void setForumType(String forumType) {
		prefs.edit().putString(FORUM_TYPE, forumType).commit();
	}

	/** the server's version, e.g. "2.0" or "2.5"; empty when unknown */
	public String getdiscusVersion() {
		return prefs.getString(DISCUS_VERSION, "");
	}

	public void setdiscusVersion(String discusVersion) {
		prefs.edit().putString(DISCUS_VERSION, discusVersion).commit();
	}

	public int getChannelId() {
		return prefs.getInt(CHANNEL_ID, 0);
	}

	public void setChannelId(int channelId) {
		prefs.edit().putInt(CHANNEL_ID, channelId).commit();
	}

	public String getWeiXinAppKey() {
		return prefs.getString(WEIXIN_APP_KEY, "");
	}

	public void setWeiXinAppKey(String weiXinAppKey) {
		prefs.edit().putString(WEIXIN_APP_KEY, weiXinAppKey).commit();
	}

	/** true when the pay-state check found the forum paid, which hides the "powered by" mark */
	public boolean getPayStatePowerBy() {
		return prefs.getBoolean(PAY_STATE_POWER_BY, false);
	}

	public void setPayStatePowerBy(boolean payStatePowerBy) {
		prefs.edit().putBoolean(PAY_STATE_POWER_BY, payStatePowerBy).commit();
	}

	/** whether pictures are loaded; on until turned off */
	public boolean getPicModeFlag() {
		return prefs.getBoolean(PIC_MODE_FLAG, true);
	}

	public void setPicModeFlag(boolean picModeFlag) {
		prefs.edit().putBoolean(PIC_MODE_FLAG, picModeFlag).commit();
	}

	/** whether the user allows location; allowed until the user turns it off */
	public boolean getLocationFlag(long userId) {
		// The key carries the user id, so each user keeps a separate flag; a user id never set
		// reads as allowed.
		return prefs.getBoolean(LOCATION_FLAG + userId, true);
	}

	public void setLocationFlag(long userId, boolean locationFlag) {
		prefs.edit().putBoolean(LOCATION_FLAG + userId, locationFlag).commit();
	}

	/** the server time read at start, from which private messages are first fetched */
	public long getStartTime() {
		return prefs.getLong(START_TIME, 0);
	}

	public void setStartTime(long startTime) {
		prefs.edit().putLong(START_TIME, startTime).commit();
	}

	public String getPushMsgListJson() {
		return prefs.getString(PUSH_MSG_LIST_JSON, "");
	}

	public void setPushMsgListJson(String pushMsgListJson) {
		prefs.edit().putString(PUSH_MSG_LIST_JSON, pushMsgListJson).commit();
	}

	/**
	 * Keeps the plug-in check and the QQ and Weibo sign-in flags of the platform settings.
	 */
	public void setConfigOfPowerModel(SettingModel settingModel) {
		// The three values go through one editor and one commit, so they are saved together; the
		// model must not be null.
		prefs.edit().putInt(POWER_PLUG_CHECK, settingModel.getPlugCheck())
				.putInt(POWER_QQ_SHOW, settingModel.getQqShow())
				.putInt(POWER_WEIBO_SHOW, settingModel.getWeiBoShow()).commit();
	}

	public int getConfigOfPowerModelPlugCheck() {
		// Like the QQ and Weibo flags, this reads 0 until setConfigOfPowerModel has run.
		return prefs.getInt(POWER_PLUG_CHECK, 0);
	}

	public int getConfigOfPowerModelQqShow() {
		return prefs.getInt(POWER_QQ_SHOW, 0);
	}

	public int getConfigOfPowerModelWeiBoShow() {
		return prefs.getInt(POWER_WEIBO_SHOW, 0);
	}

	/** the newest "@ me" time and count the heart beat saw for a user */
	public void setAtMeModel(long time, int count, long userId) {
		// Time and count share one commit, so a reader always sees them as a pair; both keys are
		// suffixed with the user id.
		prefs.edit().putLong(AT_ME_TIME + userId, time)
				.putInt(AT_ME_COUNT + userId, count).commit();
	}

	public long getAtMeTime(long userId) {
		return prefs.getLong(AT_ME_TIME + userId, 0);
	}

	public int getAtMeCount(long userId) {
		return prefs.getInt(AT_ME_COUNT + userId, 0);
	}

	/** the newest reply time and count the heart beat saw for a user */
	public void setReplyModel(long time, int count, long userId) {
		// Same pairing as setAtMeModel, under the reply prefixes.
		prefs.edit().putLong(REPLY_TIME + userId, time)
				.putInt(REPLY_COUNT + userId, count).commit();
	}

	public long getReplyTime(long userId) {
		return prefs.getLong(REPLY_TIME + userId, 0);
	}

	public int getReplyCount(long userId) {
		return prefs.getInt(REPLY_COUNT + userId, 0);
	}

	/** the time a list was last refreshed, 0 when never */
	public long getListLastUpdateDate(String listName) {
		// The list name is appended as text; a null name makes the key listLastUpdateDate_null
		// under Java string concatenation.
		return prefs.getLong(LIST_LAST_UPDATE_DATE + listName, 0);
	}

	public void updateListLastUpdateDate(String listName, long updateDate) {
		prefs.edit().putLong(LIST_LAST_UPDATE_DATE + listName, updateDate).commit();
	}

	/** the session of the user logged in, "" when nobody is */
	public String getAccessToken() {
		return prefs.getString(ACCESS_TOKEN, "");
	}

	public void setAccessToken(String accessToken) {
		prefs.edit().putString(ACCESS_TOKEN, accessToken).commit();
	}

	/** the last reply stored under a name, for the "ByLocal" calls; "" when none */
	public String getReplyCache(String name) {
		// Each name gets its own key, so caches under different names never overwrite each other.
		return prefs.getString(REPLY_CACHE + name, "");
	}

	public void setReplyCache(String name, String json) {
		prefs.edit().putString(REPLY_CACHE + name, json).commit();
	}
}
