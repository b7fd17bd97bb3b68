/*
 * Saves and loads TopicDraftModel objects in the topic_draft table of ForumDBHelper, one row per
 * draft id, through one shared instance. The draft's optional SettingModel is spread over three
 * integer columns and rebuilt on load only when those columns hold values, so a draft saved
 * without settings comes back without one.
 */
package com.brasanix.forum.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brasanix.forum.android.model.SettingModel;
import com.brasanix.forum.android.model.TopicDraftModel;

/**
 * Drafts, one per draft id; saving under an id replaces the draft kept there.
 */
public class TopicDraftDBUtil {

	private static TopicDraftDBUtil topicDraftDBUtil;

	private ForumDBHelper dbHelper;

	private TopicDraftDBUtil(Context context) {
		dbHelper = ForumDBHelper.getInstance(context);
	}

	public static synchronized TopicDraftDBUtil getInstance(Context context) {
		if (topicDraftDBUtil == null) {
			topicDraftDBUtil = new TopicDraftDBUtil(context);
		}
		return topicDraftDBUtil;
	}

	public void updateDraft(TopicDraftModel draft) {
		ContentValues values = new ContentValues();
		// The id is the table's primary key, so the CONFLICT_REPLACE insert below overwrites any
		// draft already kept under it.
		values.put(ForumDBHelper.TOPIC_DRAFT_ID, draft.getId());
		values.put(ForumDBHelper.TOPIC_DRAFT_CONTENT, draft.getContent());
		values.put(ForumDBHelper.TOPIC_DRAFT_AID, draft.getAid());
		SettingModel settingModel = draft.getIsCheckedSettingModel();
		if (settingModel != null) {
			values.put(ForumDBHelper.TOPIC_DRAFT_IS_HIDDEN, settingModel.getIsHidden());
			values.put(ForumDBHelper.TOPIC_DRAFT_IS_ANONYMOUS, settingModel.getIsAnonymous());
			values.put(ForumDBHelper.TOPIC_DRAFT_IS_ONLY_AUTHOR, settingModel.getIsOnlyAuthor());
		} else {
			// The three columns are always written together, null or not, which is what lets
			// getTopicDraft test just one of them.
			values.putNull(ForumDBHelper.TOPIC_DRAFT_IS_HIDDEN);
			values.putNull(ForumDBHelper.TOPIC_DRAFT_IS_ANONYMOUS);
			values.putNull(ForumDBHelper.TOPIC_DRAFT_IS_ONLY_AUTHOR);
		}
		values.put(ForumDBHelper.TOPIC_DRAFT_VOTE_STRING, draft.getVoteString());
		values.put(ForumDBHelper.TOPIC_DRAFT_TITLE, draft.getTitle());
		dbHelper.getWritableDatabase().insertWithOnConflict(ForumDBHelper.TABLE_TOPIC_DRAFT,
				null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * @return the draft kept under the id, or null when there is none
	 */
	public TopicDraftModel getTopicDraft(long draftId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The projection order fixes the indexes read below: 0 content, 1 aid, 2 to 4 the
		// settings, 5 vote string, 6 title.
		Cursor cursor = db.query(ForumDBHelper.TABLE_TOPIC_DRAFT, new String[] {
				ForumDBHelper.TOPIC_DRAFT_CONTENT, ForumDBHelper.TOPIC_DRAFT_AID,
				ForumDBHelper.TOPIC_DRAFT_IS_HIDDEN, ForumDBHelper.TOPIC_DRAFT_IS_ANONYMOUS,
				ForumDBHelper.TOPIC_DRAFT_IS_ONLY_AUTHOR, ForumDBHelper.TOPIC_DRAFT_VOTE_STRING,
				ForumDBHelper.TOPIC_DRAFT_TITLE },
				ForumDBHelper.TOPIC_DRAFT_ID + " = ?",
				new String[] { String.valueOf(draftId) }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			TopicDraftModel draft = new TopicDraftModel();
			// The id is not in the projection; it is taken from the argument.
			draft.setId(draftId);
			draft.setContent(cursor.getString(0));
			draft.setAid(cursor.getString(1));
			// Only the is_hidden column is tested, since updateDraft writes the three settings
			// either all null or all set; for example, a draft saved with a null setting model
			// reads back with none.
			if (!cursor.isNull(2)) {
				SettingModel settingModel = new SettingModel();
				settingModel.setIsHidden(cursor.getInt(2));
				settingModel.setIsAnonymous(cursor.getInt(3));
				settingModel.setIsOnlyAuthor(cursor.getInt(4));
				draft.setIsCheckedSettingModel(settingModel);
			}
			draft.setVoteString(cursor.getString(5));
			draft.setTitle(cursor.getString(6));
			return draft;
		} finally {
			cursor.close();
		}
	}

	public void deleteDraft(long draftId) {
		dbHelper.getWritableDatabase().delete(ForumDBHelper.TABLE_TOPIC_DRAFT,
				ForumDBHelper.TOPIC_DRAFT_ID + " = ?", new String[] { String.valueOf(draftId) });
	}
}
