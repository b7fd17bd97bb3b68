/*
 * Creates and upgrades the forum's SQLite file and names every table and column in it.
 * MentionFriendDBUtil, PollPostsDBUtil and TopicDraftDBUtil each take this one helper and build
 * their queries from these constants, so a column renamed here changes their SQL too. All callers
 * share one instance built on the application context. onCreate builds the current schema in one
 * go, while onUpgrade adds the missing pieces step by step from the version a device started on.
 */
package com.brasanix.forum.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The forum's one local database: the mention-friend list kept per user, the poll votes cast per
 * user and topic, the reply drafts, and the private chats (one row per conversation, and the
 * messages of every conversation).
 */
public class ForumDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "mc_forum.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the old number on the next open, so
	 * each raise needs a matching step there and the same change in onCreate.
	 */
	private static final int DATABASE_VERSION = 3;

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
	public static final String TOPIC_DRAFT_TITLE = "title";

	/** a conversation of the login user with one chat user */
	public static final String TABLE_CHAT_LIST = "chat_list";
	public static final String CHAT_LIST_USER_ID = "user_id";
	public static final String CHAT_LIST_CHAT_USER_ID = "chat_user_id";
	/** time of the newest message fetched from the chat user */
	public static final String CHAT_LIST_TIME = "list_time";
	/** messages fetched but not yet read */
	public static final String CHAT_LIST_UNREAD = "unread_count";

	public static final String TABLE_CHAT_MESSAGE = "chat_message";
	public static final String CHAT_MESSAGE_ID = "id";
	public static final String CHAT_MESSAGE_USER_ID = "user_id";
	public static final String CHAT_MESSAGE_CHAT_USER_ID = "chat_user_id";
	public static final String CHAT_MESSAGE_MSG_ID = "msg_id";
	public static final String CHAT_MESSAGE_CONTENT = "content";
	public static final String CHAT_MESSAGE_SENDER = "sender";
	public static final String CHAT_MESSAGE_TIME = "time";

	private static ForumDBHelper forumDBHelper;

	private ForumDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized ForumDBHelper getInstance(Context context) {
		if (forumDBHelper == null) {
			// Keeps the application context, not the caller's, so the singleton holds no activity;
			// once the instance exists, later calls ignore their argument.
			forumDBHelper = new ForumDBHelper(context.getApplicationContext());
		}
		return forumDBHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// user_id is the INTEGER PRIMARY KEY, so there is one row per user and an insert with
		// CONFLICT_REPLACE swaps the whole row.
		db.execSQL("CREATE TABLE " + TABLE_MENTION_FRIEND + " ("
				+ MENTION_FRIEND_USER_ID + " INTEGER PRIMARY KEY, "
				+ MENTION_FRIEND_JSON + " TEXT)");
		// The composite key gives one vote record per user and topic; two users voting on the same
		// topic give two rows.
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
				+ TOPIC_DRAFT_VOTE_STRING + " TEXT, "
				+ TOPIC_DRAFT_TITLE + " TEXT)");
		createChatTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The steps are not else-branches: a device on version 1 runs both, creating the chat
		// tables and then adding the title column, while a device on version 2 runs only the
		// ALTER.
		if (oldVersion < 2) {
			createChatTables(db);
		}
		// Only upgrades reach this ALTER; onCreate already includes the title column, so a fresh
		// database on version 3 never runs it.
		if (oldVersion < 3) {
			db.execSQL("ALTER TABLE " + TABLE_TOPIC_DRAFT + " ADD COLUMN " + TOPIC_DRAFT_TITLE + " TEXT");
		}
	}

	/**
	 * Shared by onCreate and the version-2 upgrade step, so both paths build identical chat
	 * tables.
	 */
	private void createChatTables(SQLiteDatabase db) {
		// The key of login user and chat user gives one row per conversation; list time and unread
		// count start at 0 when an insert leaves them out.
		db.execSQL("CREATE TABLE " + TABLE_CHAT_LIST + " ("
				+ CHAT_LIST_USER_ID + " INTEGER NOT NULL, "
				+ CHAT_LIST_CHAT_USER_ID + " INTEGER NOT NULL, "
				+ CHAT_LIST_TIME + " INTEGER NOT NULL DEFAULT 0, "
				+ CHAT_LIST_UNREAD + " INTEGER NOT NULL DEFAULT 0, "
				+ "PRIMARY KEY (" + CHAT_LIST_USER_ID + ", " + CHAT_LIST_CHAT_USER_ID + "))");
		// A message fetched twice keeps one row: the server's message id is unique per conversation.
		db.execSQL("CREATE TABLE " + TABLE_CHAT_MESSAGE + " ("
				+ CHAT_MESSAGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ CHAT_MESSAGE_USER_ID + " INTEGER NOT NULL, "
				+ CHAT_MESSAGE_CHAT_USER_ID + " INTEGER NOT NULL, "
				+ CHAT_MESSAGE_MSG_ID + " INTEGER NOT NULL, "
				+ CHAT_MESSAGE_CONTENT + " TEXT, "
				+ CHAT_MESSAGE_SENDER + " INTEGER, "
				+ CHAT_MESSAGE_TIME + " INTEGER, "
				+ "UNIQUE (" + CHAT_MESSAGE_USER_ID + ", " + CHAT_MESSAGE_CHAT_USER_ID + ", "
				+ CHAT_MESSAGE_MSG_ID + "))");
	}
}
