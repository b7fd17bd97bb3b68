package com.brasanix.forum.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The forum's one local database: the mention-friend list kept per user, the poll votes cast per
 * user and topic, and the reply drafts.
 */
public class ForumDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "mc_forum.db";
	private static final int DATABASE_VERSION = 1;

	public static final String TABLE_MENTION_FRIEND = "mention_friend";
	public static final String MENTION_FRIEND_USER_ID = "user_id";
	public static final String MENTION_FRIEND_JSON = "json_str";

	public static final String TABLE_POLL_POSTS = "poll_posts";
	public static final String POLL_POSTS_USER_ID = "user_id";
	public static final String POLL_POSTS_TOPIC_ID = "topic_id";
	public static final String POLL_POSTS_DEAD_TIME = "dead_time";
	public static final String POLL_POSTS_UPDATE_TIME = "update_time";

	public static final String TABLE_TOPIC_DRAFT = "topic_draft";
	public static final String TOPIC_DRAFT_ID = "id";
	public static final String TOPIC_DRAFT_CONTENT = "content";
	public static final String TOPIC_DRAFT_AID = "aid";
	public static final String TOPIC_DRAFT_IS_HIDDEN = "is_hidden";
	public static final String TOPIC_DRAFT_IS_ANONYMOUS = "is_anonymous";
	public static final String TOPIC_DRAFT_IS_ONLY_AUTHOR = "is_only_author";
	public static final String TOPIC_DRAFT_VOTE_STRING = "vote_string";

	private static ForumDBHelper forumDBHelper;

	private ForumDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized ForumDBHelper getInstance(Context context) {
		if (forumDBHelper == null) {
			forumDBHelper = new ForumDBHelper(context.getApplicationContext());
		}
		return forumDBHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_MENTION_FRIEND + " ("
				+ MENTION_FRIEND_USER_ID + " INTEGER PRIMARY KEY, "
				+ MENTION_FRIEND_JSON + " TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_POLL_POSTS + " ("
				+ POLL_POSTS_USER_ID + " INTEGER NOT NULL, "
				+ POLL_POSTS_TOPIC_ID + " INTEGER NOT NULL, "
				+ POLL_POSTS_DEAD_TIME + " INTEGER, "
				+ POLL_POSTS_UPDATE_TIME + " INTEGER, "
				+ "PRIMARY KEY (" + POLL_POSTS_USER_ID + ", " + POLL_POSTS_TOPIC_ID + "))");
		// The three setting columns stay NULL when the draft was saved without settings.
		db.execSQL("CREATE TABLE " + TABLE_TOPIC_DRAFT + " ("
				+ TOPIC_DRAFT_ID + " INTEGER PRIMARY KEY, "
				+ TOPIC_DRAFT_CONTENT + " TEXT, "
				+ TOPIC_DRAFT_AID + " TEXT, "
				+ TOPIC_DRAFT_IS_HIDDEN + " INTEGER, "
				+ TOPIC_DRAFT_IS_ANONYMOUS + " INTEGER, "
				+ TOPIC_DRAFT_IS_ONLY_AUTHOR + " INTEGER, "
				+ TOPIC_DRAFT_VOTE_STRING + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
