/*
 * Stores a dead time and an update time per user and topic in the poll_posts table of
 * ForumDBHelper. getposts reads back only the dead time, and updatePosts overwrites the whole
 * record.
 */
package com.brasanix.forum.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The polls a user has voted in: for each user and topic, the time until which the vote counts as
 * cast here.
 */
public class PollPostsDBUtil {

	private static PollPostsDBUtil pollPostsDBUtil;

	private ForumDBHelper dbHelper;

	private PollPostsDBUtil(Context context) {
		dbHelper = ForumDBHelper.getInstance(context);
	}

	public static synchronized PollPostsDBUtil getInstance(Context context) {
		if (pollPostsDBUtil == null) {
			pollPostsDBUtil = new PollPostsDBUtil(context);
		}
		return pollPostsDBUtil;
	}

	/**
	 * Note the order: topic first, then user.
	 * 
	 * @return the dead time stored for the user's vote in the topic, 0 when there is none
	 */
	public long getposts(long topicId, long userId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Binds userId and then topicId to match the order of the placeholders, even though the
		// method takes topicId first.
		Cursor cursor = db.query(ForumDBHelper.TABLE_POLL_POSTS,
				new String[] { ForumDBHelper.POLL_POSTS_DEAD_TIME },
				ForumDBHelper.POLL_POSTS_USER_ID + " = ? AND "
						+ ForumDBHelper.POLL_POSTS_TOPIC_ID + " = ?",
				new String[] { String.valueOf(userId), String.valueOf(topicId) },
				null, null, null);
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
			// A missing record and a stored dead time of 0 both come back as 0.
			return 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Note the order: user first, then topic. Replaces any earlier record of the same vote.
	 */
	public void updatePosts(long userId, long topicId, long deadTime, long updateTime) {
		ContentValues values = new ContentValues();
		values.put(ForumDBHelper.POLL_POSTS_USER_ID, userId);
		values.put(ForumDBHelper.POLL_POSTS_TOPIC_ID, topicId);
		values.put(ForumDBHelper.POLL_POSTS_DEAD_TIME, deadTime);
		values.put(ForumDBHelper.POLL_POSTS_UPDATE_TIME, updateTime);
		// The key is (user_id, topic_id), so saving for the same pair replaces both times; for
		// example, a second vote on topic 7 by user 3 keeps only the newer deadTime and
		// updateTime.
		dbHelper.getWritableDatabase().insertWithOnConflict(ForumDBHelper.TABLE_POLL_POSTS,
				null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
