/*
 * Splits messaging between the server and a local SQLite store. RequestHelper posts fetch the
 * heart counters, new private messages, the partner list and send results. ForumDBHelper holds one
 * chat-list row per pair (unread count and time) plus the stored messages. A pair's chat-list row
 * must exist, through createTable, before saveMessageInfo or updateTime runs, because both only
 * update that row and otherwise change nothing. Unread counts rise in saveMessageInfo, are reset
 * by getMessageInfoList and are added to the server's count in getMsgUserList.
 */
package com.brasanix.forum.android.service.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.brasanix.forum.android.db.ForumDBHelper;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.HeartInfoModel;
import com.brasanix.forum.android.model.HeartModel;
import com.brasanix.forum.android.model.HeartMsgModel;
import com.brasanix.forum.android.model.HeartMsgUserModel;
import com.brasanix.forum.android.model.HeartPushModel;
import com.brasanix.forum.android.model.SettingModel;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.HeartMsgService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The heart beat and the private messages. The server gives the counters, the new messages and
 * the chat partners; the chats themselves are kept on the device in ForumDBHelper's chat tables,
 * one conversation per login user and chat user.
 */
public class HeartMsgServiceImpl implements HeartMsgService {

	private Context context;

	/**
	 * The shared helper from ForumDBHelper.getInstance; every local read and write here goes
	 * through it.
	 */
	private ForumDBHelper dbHelper;

	public HeartMsgServiceImpl(Context context) {
		this.context = context;
		this.dbHelper = ForumDBHelper.getInstance(context);
	}

	@Override
	public HeartModel getHeartModel() {
		JSONObject reply = RequestHelper.post(context, "message/heart",
				RequestHelper.params(context));
		// There is no isOk check: on an error the counters stay empty models, because parseInfo
		// accepts missing objects.
		HeartModel heartModel = RequestHelper.fill(reply, new HeartModel());
		heartModel.setAtMeInfo(parseInfo(reply.optJSONObject("at_me")));
		heartModel.setReplyInfo(parseInfo(reply.optJSONObject("reply")));
		List<HeartInfoModel> pmInfos = new ArrayList<HeartInfoModel>();
		JSONArray array = reply.optJSONArray("pm_infos");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				pmInfos.add(parseInfo(array.optJSONObject(i)));
			}
		}
		heartModel.setPmInfos(pmInfos);
		return heartModel;
	}

	/**
	 * There is no IM SDK here: no pushes come from it.
	 */
	@Override
	public List<HeartPushModel> getIMSDKHeart(long userId) {
		return new ArrayList<HeartPushModel>();
	}

	@Override
	public boolean createTable(long chatUserId, long userId) {
		ContentValues values = new ContentValues();
		values.put(ForumDBHelper.CHAT_LIST_USER_ID, userId);
		values.put(ForumDBHelper.CHAT_LIST_CHAT_USER_ID, chatUserId);
		try {
			// An ignored conflict raises no exception, so true means only that no SQLException
			// occurred, including when the insert was ignored.
			dbHelper.getWritableDatabase().insertWithOnConflict(ForumDBHelper.TABLE_CHAT_LIST,
					null, values, SQLiteDatabase.CONFLICT_IGNORE);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	@Override
	public long getMsgListTime(long chatUserId, long userId) {
		// 0 when the pair has no chat-list row yet.
		return queryChatList(ForumDBHelper.CHAT_LIST_TIME, chatUserId, userId);
	}

	@Override
	public void updateTime(long time, long chatUserId, long userId) {
		ContentValues values = new ContentValues();
		values.put(ForumDBHelper.CHAT_LIST_TIME, time);
		// Updates only an existing row; without createTable first, this changes nothing.
		dbHelper.getWritableDatabase().update(ForumDBHelper.TABLE_CHAT_LIST, values,
				ForumDBHelper.CHAT_LIST_USER_ID + " = ? AND "
						+ ForumDBHelper.CHAT_LIST_CHAT_USER_ID + " = ?",
				new String[] { String.valueOf(userId), String.valueOf(chatUserId) });
	}

	@Override
	public int getMsgListCount(long chatUserId, long userId) {
		return (int) queryChatList(ForumDBHelper.CHAT_LIST_UNREAD, chatUserId, userId);
	}

	@Override
	public String createJson(List<HeartInfoModel> heartInfoList) {
		JSONArray array = new JSONArray();
		try {
			// An empty list yields "[]".
			for (HeartInfoModel info : heartInfoList) {
				JSONObject object = new JSONObject();
				object.put("from_uid", info.getFromUid());
				object.put("start_time", info.getStartTime());
				object.put("stop_time", info.getStopTime());
				array.put(object);
			}
		} catch (JSONException e) {
			// cannot happen with these keys
		}
		return array.toString();
	}

	@Override
	public HeartModel getHeartMsgModel(String pmJson) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("pmInfos", pmJson);
		JSONObject reply = RequestHelper.post(context, "message/pm", params);
		// Errors return at once with only the filled error fields, with no user and no pm list.
		HeartModel heartModel = RequestHelper.fill(reply, new HeartModel());
		if (!RequestHelper.isOk(reply)) {
			return heartModel;
		}
		HeartMsgUserModel loginUser = new HeartMsgUserModel();
		loginUser.setUid(reply.optLong("uid"));
		heartModel.setUserModel(loginUser);
		List<HeartMsgUserModel> pmList = new ArrayList<HeartMsgUserModel>();
		JSONArray array = reply.optJSONArray("pm_list");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				HeartMsgUserModel userModel = new HeartMsgUserModel();
				userModel.setFromUid(object.optLong("from_uid"));
				List<HeartMsgModel> msgList = new ArrayList<HeartMsgModel>();
				JSONArray msgArray = object.optJSONArray("msg_list");
				if (msgArray != null) {
					for (int j = 0; j < msgArray.length(); j++) {
						JSONObject msg = msgArray.optJSONObject(j);
						HeartMsgModel msgModel = new HeartMsgModel();
						msgModel.setMsgId(msg.optLong("msg_id"));
						msgModel.setContent(msg.optString("content"));
						msgModel.setSender(msg.optInt("sender"));
						msgModel.setTime(msg.optLong("time"));
						// Fetched messages start with status 0, the value sendMessage gives a
						// delivered message, as opposed to 1 for a failed one.
						msgModel.setStatus(0);
						msgList.add(msgModel);
					}
				}
				userModel.setMsgList(msgList);
				pmList.add(userModel);
			}
		}
		heartModel.setPmList(pmList);
		return heartModel;
	}

	/**
	 * Messages already kept are skipped. The chat user's new messages move the conversation's
	 * time forward and count as unread.
	 */
	@Override
	public boolean saveMessageInfo(long userId, long chatUserId, List<HeartMsgModel> msgList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Example: three messages, one already stored, one from the partner (sender 2) at time 100
		// and one with sender 1 at time 120. That gives saved 2, unread 1 and newest 100, so the
		// row's unread grows by 1 and its time becomes at least 100.
		int saved = 0;
		int unread = 0;
		long newest = 0;
		// One transaction keeps the inserts and the counter update together: an exception rolls
		// back all of them, so the counts stay in step with the stored messages.
		db.beginTransaction();
		try {
			for (HeartMsgModel msgModel : msgList) {
				if (insertMessage(db, userId, chatUserId, msgModel) != -1) {
					saved++;
					if (msgModel.getSender() == 2) {
						unread++;
						newest = Math.max(newest, msgModel.getTime());
					}
				}
			}
			// MAX keeps the stored time when newest is 0 or older, so a batch without partner
			// messages never moves it back; the update also runs for an empty batch, adding 0.
			db.execSQL("UPDATE " + ForumDBHelper.TABLE_CHAT_LIST + " SET "
					+ ForumDBHelper.CHAT_LIST_UNREAD + " = " + ForumDBHelper.CHAT_LIST_UNREAD + " + ?, "
					+ ForumDBHelper.CHAT_LIST_TIME + " = MAX(" + ForumDBHelper.CHAT_LIST_TIME + ", ?) WHERE "
					+ ForumDBHelper.CHAT_LIST_USER_ID + " = ? AND "
					+ ForumDBHelper.CHAT_LIST_CHAT_USER_ID + " = ?",
					new Object[] { unread, newest, userId, chatUserId });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// False when the list was empty or every message was already stored.
		return saved > 0;
	}

	/**
	 * Reading the conversation clears its unread count.
	 */
	@Override
	public List<HeartMsgModel> getMessageInfoList(long chatUserId, long userId, long time,
			int pageSize, int type) {
		String selection = ForumDBHelper.CHAT_MESSAGE_USER_ID + " = ? AND "
				+ ForumDBHelper.CHAT_MESSAGE_CHAT_USER_ID + " = ?";
		List<String> args = new ArrayList<String>();
		args.add(String.valueOf(userId));
		args.add(String.valueOf(chatUserId));
		String order;
		// Type 2 asks for the partner's messages newer than time, oldest first; any other type
		// pages backwards through the history.
		if (type == 2) {
			selection += " AND " + ForumDBHelper.CHAT_MESSAGE_SENDER + " = 2 AND "
					+ ForumDBHelper.CHAT_MESSAGE_TIME + " > ?";
			args.add(String.valueOf(time));
			order = ForumDBHelper.CHAT_MESSAGE_TIME + " ASC, " + ForumDBHelper.CHAT_MESSAGE_ID + " ASC";
		} else {
			// A time of 0 or less asks for the newest page; otherwise only messages strictly older
			// than time are read, so the oldest time shown can serve as the next cursor.
			if (time > 0) {
				selection += " AND " + ForumDBHelper.CHAT_MESSAGE_TIME + " < ?";
				args.add(String.valueOf(time));
			}
			// The message id breaks ties between equal times, so the order stays stable from one
			// read to the next.
			order = ForumDBHelper.CHAT_MESSAGE_TIME + " DESC, " + ForumDBHelper.CHAT_MESSAGE_ID + " DESC";
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query(ForumDBHelper.TABLE_CHAT_MESSAGE,
				new String[] { ForumDBHelper.CHAT_MESSAGE_MSG_ID, ForumDBHelper.CHAT_MESSAGE_CONTENT,
						ForumDBHelper.CHAT_MESSAGE_SENDER, ForumDBHelper.CHAT_MESSAGE_TIME },
				selection, args.toArray(new String[args.size()]), null, null, order,
				String.valueOf(pageSize));
		List<HeartMsgModel> msgList = new ArrayList<HeartMsgModel>();
		try {
			while (cursor.moveToNext()) {
				HeartMsgModel msgModel = new HeartMsgModel();
				msgModel.setMsgId(cursor.getLong(0));
				msgModel.setContent(cursor.getString(1));
				msgModel.setSender(cursor.getInt(2));
				msgModel.setTime(cursor.getLong(3));
				msgModel.setStatus(0);
				msgList.add(msgModel);
			}
		} finally {
			cursor.close();
		}
		// History is read newest first to take the latest pageSize rows, then reversed into
		// reading order. For example, times 10 to 50 with time 40 and pageSize 2 select 30 and 20
		// and return 20, 30.
		if (type != 2) {
			Collections.reverse(msgList);
		}
		// Runs for both types, so a type 2 read also clears the unread count.
		ContentValues values = new ContentValues();
		values.put(ForumDBHelper.CHAT_LIST_UNREAD, 0);
		db.update(ForumDBHelper.TABLE_CHAT_LIST, values,
				ForumDBHelper.CHAT_LIST_USER_ID + " = ? AND "
						+ ForumDBHelper.CHAT_LIST_CHAT_USER_ID + " = ?",
				new String[] { String.valueOf(userId), String.valueOf(chatUserId) });
		return msgList;
	}

	/**
	 * A sent message is kept in the conversation with the server's id and time, and status 0.
	 */
	@Override
	public String sendMessage(HeartMsgModel msgModel, long chatUserId, long userId) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("toUserId", String.valueOf(chatUserId));
		params.put("content", msgModel.getContent());
		JSONObject reply = RequestHelper.post(context, "message/send", params);
		// A failed send marks the model with status 1 and stores nothing locally, so the caller
		// can show it as failed and send it again.
		if (!RequestHelper.isOk(reply)) {
			msgModel.setStatus(1);
			return RequestHelper.getErrorCode(reply);
		}
		msgModel.setMsgId(reply.optLong("msg_id"));
		msgModel.setTime(reply.optLong("time"));
		msgModel.setStatus(0);
		// The sender is stored as the caller set it, since this call does not set it. The insert
		// result is not checked, so a message already stored keeps its first row.
		insertMessage(dbHelper.getWritableDatabase(), userId, chatUserId, msgModel);
		return null;
	}

	@Override
	public String setUserBlack(int blackStatus, long userId, long blackUserId) {
		Map<String, String> params = RequestHelper.params(context);
		// The blocked user goes to the server as userId, and status carries blackStatus unchanged.
		params.put("userId", String.valueOf(blackUserId));
		params.put("status", String.valueOf(blackStatus));
		return RequestHelper.getErrorCode(RequestHelper.post(context, "message/block", params));
	}

	@Override
	public SettingModel getPlatFormShowTag() {
		JSONObject reply = RequestHelper.post(context, "platform/tag", RequestHelper.params(context));
		// Failure gives null and drops the error code.
		if (!RequestHelper.isOk(reply)) {
			return null;
		}
		SettingModel settingModel = RequestHelper.fill(reply, new SettingModel());
		settingModel.setPlugCheck(reply.optInt("plug_check"));
		settingModel.setQqShow(reply.optInt("qq_show"));
		settingModel.setWeiBoShow(reply.optInt("weibo_show"));
		settingModel.setStartTime(reply.optLong("start_time"));
		return settingModel;
	}

	/**
	 * A partner's unread count adds the messages fetched to this device but not read here to
	 * those the server has not handed out yet.
	 */
	@Override
	public List<UserInfoModel> getMsgUserList(int page, int pageSize) {
		Map<String, String> params = RequestHelper.params(context);
		params.put("page", String.valueOf(page));
		params.put("pageSize", String.valueOf(pageSize));
		JSONObject reply = RequestHelper.post(context, "message/users", params);
		List<UserInfoModel> userList = new ArrayList<UserInfoModel>();
		if (!RequestHelper.isOk(reply)) {
			userList.add(RequestHelper.fill(reply, new UserInfoModel()));
			return userList;
		}
		// The local unread counts are kept per login user, so that user's id comes from
		// SharedPreferencesDB.
		long loginUserId = SharedPreferencesDB.getInstance(context).getUserId();
		JSONArray array = reply.optJSONArray("list");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.optJSONObject(i);
				UserInfoModel userInfoModel = new UserInfoModel();
				userInfoModel.setUserId(object.optLong("user_id"));
				userInfoModel.setNickname(object.optString("nickname"));
				userInfoModel.setIcon(object.optString("icon"));
				userInfoModel.setBlackStatus(object.optInt("is_black"));
				userInfoModel.setLastMsgTime(object.optLong("last_time"));
				// Example: the server reports 2 for a partner whose local row holds 3 unread, so
				// the count becomes 5.
				userInfoModel.setUnreadCount(object.optInt("unread_count")
						+ getMsgListCount(userInfoModel.getUserId(), loginUserId));
				userList.add(userInfoModel);
			}
		}
		// The first row also takes the reply's shared fields, because list errors and paging
		// travel on the first element.
		if (!userList.isEmpty()) {
			RequestHelper.fill(reply, userList.get(0));
		}
		return userList;
	}

	/**
	 * A missing object gives an empty model instead of null, so callers need no null check.
	 */
	private static HeartInfoModel parseInfo(JSONObject object) {
		HeartInfoModel info = new HeartInfoModel();
		if (object != null) {
			info.setFromUid(object.optLong("from_uid"));
			info.setTime(object.optLong("time"));
			info.setCount(object.optInt("count"));
		}
		return info;
	}

	/** a value of the conversation's row, 0 when there is no row */
	private long queryChatList(String column, long chatUserId, long userId) {
		Cursor cursor = dbHelper.getReadableDatabase().query(ForumDBHelper.TABLE_CHAT_LIST,
				new String[] { column },
				ForumDBHelper.CHAT_LIST_USER_ID + " = ? AND "
						+ ForumDBHelper.CHAT_LIST_CHAT_USER_ID + " = ?",
				new String[] { String.valueOf(userId), String.valueOf(chatUserId) },
				null, null, null);
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
			return 0;
		} finally {
			cursor.close();
		}
	}

	/** @return the new row's id, -1 when the message is kept already */
	private long insertMessage(SQLiteDatabase db, long userId, long chatUserId, HeartMsgModel msgModel) {
		ContentValues values = new ContentValues();
		values.put(ForumDBHelper.CHAT_MESSAGE_USER_ID, userId);
		values.put(ForumDBHelper.CHAT_MESSAGE_CHAT_USER_ID, chatUserId);
		values.put(ForumDBHelper.CHAT_MESSAGE_MSG_ID, msgModel.getMsgId());
		values.put(ForumDBHelper.CHAT_MESSAGE_CONTENT, msgModel.getContent());
		values.put(ForumDBHelper.CHAT_MESSAGE_SENDER, msgModel.getSender());
		values.put(ForumDBHelper.CHAT_MESSAGE_TIME, msgModel.getTime());
		// CONFLICT_IGNORE turns a duplicate into the -1 that saveMessageInfo counts as already
		// stored.
		return db.insertWithOnConflict(ForumDBHelper.TABLE_CHAT_MESSAGE, null, values,
				SQLiteDatabase.CONFLICT_IGNORE);
	}
}
