/*
 * Reads and writes one JSON string per user in the mention_friend table of ForumDBHelper, through
 * one shared instance; it stores the text as given and never parses it.
 */
package com.brasanix.forum.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The mention-friend list of each user, kept as the JSON text it came in.
 */
public class MentionFriendDBUtil {

	private static MentionFriendDBUtil mentionFriendDBUtil;

	private ForumDBHelper dbHelper;

	private MentionFriendDBUtil(Context context) {
		dbHelper = ForumDBHelper.getInstance(context);
	}

	public static synchronized MentionFriendDBUtil getInstance(Context context) {
		if (mentionFriendDBUtil == null) {
			mentionFriendDBUtil = new MentionFriendDBUtil(context);
		}
		return mentionFriendDBUtil;
	}

	/**
	 * @return the stored JSON text of the user's list, or null when none is stored
	 */
	public String getMentionFriendJsonString(long userId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(ForumDBHelper.TABLE_MENTION_FRIEND,
				new String[] { ForumDBHelper.MENTION_FRIEND_JSON },
				ForumDBHelper.MENTION_FRIEND_USER_ID + " = ?",
				new String[] { String.valueOf(userId) }, null, null, null);
		try {
			// user_id is the table's primary key, so at most one row matches and only the first is
			// read.
			if (cursor.moveToFirst()) {
				return cursor.getString(0);
			}
			return null;
		} finally {
			// Closed in finally, so the cursor is released after the return inside try as well.
			cursor.close();
		}
	}

	/**
	 * Replaces the user's stored list with the given JSON text.
	 */
	public void updateMentionFriendJsonString(long userId, String jsonStr) {
		ContentValues values = new ContentValues();
		values.put(ForumDBHelper.MENTION_FRIEND_USER_ID, userId);
		values.put(ForumDBHelper.MENTION_FRIEND_JSON, jsonStr);
		// CONFLICT_REPLACE on the user_id key turns a second save for the same user into an
		// overwrite instead of a failed insert.
		dbHelper.getWritableDatabase().insertWithOnConflict(ForumDBHelper.TABLE_MENTION_FRIEND,
				null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
