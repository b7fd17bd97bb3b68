/*
 * Builds the poll-topic publishing screen on top of the general topic publisher. It keeps a list
 * of editable poll options (two fixed ones at the start) and checks the board, title, content
 * length, votes-per-user count, deadline and each option before sending. publicTopic gates the
 * flow: it either starts an audio upload or calls uploadAudioSucc directly, which builds the
 * content and poll JSON and starts PublishPollAsyncTask. pollList and the views in pollBox are
 * kept in the same order, and option numbers and delete buttons are refreshed after each change.
 * Drafts store the options as a JSON array that restoreView reads back.
 */
package com.brasanix.base.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.helper.MCSelectImageHelper;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.base.activity.view.MCPollEditBar;
import com.brasanix.forum.android.model.SettingModel;
import com.brasanix.forum.android.model.TopicDraftModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PublishPollTopicActivity extends PublishTopicActivity implements MCConstant {

	/**
	 * Holds the option bars in the same order as their views in pollBox, so list index plus one is
	 * the number each bar shows.
	 */
	private List<MCPollEditBar> pollList = new ArrayList<MCPollEditBar>();
	/**
	 * Only showPublicSelectBox changes this, and it shows or hides the overlay to match.
	 */
	protected boolean isShowPublicSelBox = false;

	private EditText pollCountEdt;
	private EditText deatimeEdt;
	private LinearLayout pollBox;
	private LinearLayout addBox;
	private Button addBtn;
	private LinearLayout pollLayout;

	/**
	 * Minimum option count; while only this many remain, delete requests are ignored and the first
	 * two bars hide their delete buttons.
	 */
	private final int INIT_POLL_NUM = 2;

	/**
	 * Numeric form of pollCount, used only for the range check in publicTopic; the text in
	 * pollCount is what gets sent.
	 */
	private int pollType = 0;
	private String pollContent;
	private String contentStr;
	/**
	 * Never changed in this class, so publishPollTopic always receives 0.
	 */
	private int pollVisible = 0;
	private String pollCount;
	private String overtime;
	private List<String> pollLists;
	/**
	 * Kept so an earlier run can be cancelled before a new one starts and when the activity is
	 * destroyed.
	 */
	private PublishPollAsyncTask publishPollAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Draft key for poll topics, set before super.onCreate; getDraft, saveAsDraft and
		// deleteDraft all use this same id.
		draftId = 2L;
		super.onCreate(savedInstanceState);
		// initViewActions dereferences addBtn and addBox, which initViews assigns, so it must run
		// after the views exist.
		initViewActions();
		getDraft(draftId);
	}

	protected void initData() {
		super.initData();
	}

	protected void initViews() {
		super.initViews();

		titleLabelText.setText(getResources().getString(
				resource.getStringId("mc_forum_publish_vote")));

		// 隐藏图片选择
		contentTransparentLayout.setVisibility(View.GONE);
		showPublicSelectBox(false);
		imageLineOne.setVisibility(View.GONE);

		pollBox = (LinearLayout) findViewById(resource
				.getViewId("mc_forum_poll_item"));

		pollLayout = (LinearLayout) findViewById(resource
				.getViewId("mc_forum_poll_layout"));
		pollLayout.setVisibility(View.VISIBLE);

		addBtn = (Button) findViewById(resource.getViewId("mc_froum_add_btn"));

		addBox = (LinearLayout) findViewById(resource
				.getViewId("mc_froum_add_box"));

		pollCountEdt = (EditText) findViewById(resource
				.getViewId("mc_forum_poll_count_edt"));

		deatimeEdt = (EditText) findViewById(resource
				.getViewId("mc_forum_poll_deatime_edt"));

		// The fixed options are created blank with no delete button; the 0 passed as number is
		// replaced by updatePollItemNum below.
		for (int i = 0; i < INIT_POLL_NUM; i++) {
			MCPollEditBar voteItem = createPollBar(0, "");
			voteItem.hideDeleteBtn();
			pollBox.addView(voteItem.getView());
			pollList.add(voteItem);
		}
		updatePollItemNum();

	}

	private void initViewActions() {

		// Touching the overlay closes the board list or the public-select box, depending on
		// pageFromNotBoard; returning false leaves the touch unconsumed.
		transparentLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (transparentLayout.getVisibility() == View.VISIBLE) {
					if (pageFromNotBoard) {
						if (isShowBoardBox) {
							showBoardListBox(false);
						}
					} else {
						if (isShowPublicSelBox) {
							showPublicSelectBox(false);
						}
					}
				}
				return false;
			}
		});

		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addPollItemEvent();
			}
		});

		addBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addPollItemEvent();
			}
		});

	}

	/**
	 * Acts only when the requested state differs from the current one.
	 */
	protected void showPublicSelectBox(boolean isShow) {
		if (isShowPublicSelBox != isShow) {
			isShowPublicSelBox = isShow;
			if (isShowPublicSelBox) {
				transparentLayout.setVisibility(View.VISIBLE);
			} else {
				transparentLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Appends a blank option while there are at most 20; reaching 20 hides the add box, so with 19
	 * options one more add makes 20 and the box disappears.
	 */
	private void addPollItemEvent() {
		if (pollList.size() <= 20) {
			MCPollEditBar voteItem = createPollBar(0, "");
			pollBox.addView(voteItem.getView());
			pollList.add(voteItem);
			if (pollList.size() >= 20) {
				addBox.setVisibility(View.GONE);
			}
			// With more than two options, the first two bars now get delete buttons as well.
			updateInitPollItemView();
			updatePollItemNum();
		}
	}

	/**
	 * The delegate closes over pollList: deleting from 3 options leaves 2, after which the
	 * remaining first two bars hide their delete buttons and the add box shows again.
	 */
	private MCPollEditBar createPollBar(int pollNum, String editContentStr) {

		MCPollEditBar pollItem = new MCPollEditBar(this, pollNum,
				editContentStr, new MCPollEditBar.PollEditBarDelegate() {

					@Override
					public void deletePollBar(View v, MCPollEditBar bar) {
						if (pollList.size() > INIT_POLL_NUM) {
							pollBox.removeView(v);
							pollList.remove(bar);
							updatePollItemNum();
							updateInitPollItemView();
							addBox.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onEditClick(View v) {
						changeKeyboardState(1);
					}
				});

		return pollItem;

	}

	/**
	 * Returns option texts in display order, or null at the first empty or over-20-character
	 * option after a toast. An empty second option puts "2" into the message; publicTopic treats
	 * null as failure.
	 */
	private List<String> getPollcontent() {
		List<String> pollContet = new ArrayList<String>();
		for (int i = 0; i < pollList.size(); i++) {
			MCPollEditBar pollBar = pollList.get(i);
			if (pollBar.getEditContent() == null
					|| pollBar.getEditContent().equals("")) {

				Toast.makeText(
						PublishPollTopicActivity.this,
						MCStringBundleUtil.resolveString(
								MCResource.getInstance(PublishPollTopicActivity.this)
										.getStringId("mc_forum_poll_item_not_null"), ""
										+ (i + 1),
								PublishPollTopicActivity.this),
						Toast.LENGTH_SHORT).show();
				return null;
			} else if (pollBar.getEditContent().length() > 20) {
				Toast.makeText(
						PublishPollTopicActivity.this,
						getResources().getString(
								resource.getStringId("mc_forum_poll_item_len")),
						Toast.LENGTH_SHORT).show();
				return null;
			}
			pollContet.add(pollBar.getEditContent());
		}
		return pollContet;
	}

	private void updatePollItemNum() {
		for (int i = 1; i <= pollList.size(); i++) {
			MCPollEditBar pollBar = pollList.get(i - 1);
			pollBar.getNum().setText(i + "");
		}
	}

	/**
	 * Only bars 0 and 1 are switched here; other bars keep the delete state they were created
	 * with.
	 */
	private void updateInitPollItemView() {
		if (!pollList.isEmpty() && pollList.size() == INIT_POLL_NUM) {
			pollList.get(0).hideDeleteBtn();
			pollList.get(1).hideDeleteBtn();
		} else if (!pollList.isEmpty() && pollList.size() > INIT_POLL_NUM) {
			pollList.get(0).showDeleteBtn();
			pollList.get(1).showDeleteBtn();
		}

	}

	/**
	 * Each check warns and returns false at the first failure. True means input passed; when
	 * locationComplete is false, only canPublishTopic is set and nothing is sent yet.
	 */
	protected boolean publicTopic() {
		getMentionedFriend();
		content = contentEdit.getText().toString();
		pollCount = pollCountEdt.getText().toString();
		overtime = deatimeEdt.getText().toString();

		if (boardId <= 0) {
			Toast.makeText(
					this,
					getResources().getString(
							resource.getStringId("mc_forum_publish_select_board")),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!checkTitle()) {
			return false;
		}

		// Empty content is allowed; only text longer than 7000 characters is rejected.
		if (!StringUtil.isEmpty(content) && content.length() > 7000) {
			warnMessageById("mc_forum_publish_max_length_error");
			return false;
		}

		pollType = 0;
		if (!StringUtil.isEmpty(pollCount)) {
			if (!StringUtil.isNumeric(pollCount)) {
				warnMessageById("mc_forum_select_poll_count");
				return false;
			}
			// Only reached when isNumeric passed; a value beyond int range is more than the
			// number of options, so it is rejected the same way.
			try {
				pollType = new Integer(pollCount);
			} catch (NumberFormatException e) {
				warnMessageById("mc_forum_error_select_poll_count");
				return false;
			}
		}

		// Empty input sets pollType to 0. A count of 3 with only 2 options is rejected.
		if (pollType > pollList.size()) {
			warnMessageById("mc_forum_error_select_poll_count");
			return false;
		}

		// The deadline is optional and only checked for being numeric, not for any range.
		if (!StringUtil.isEmpty(overtime)) {
			if (!StringUtil.isNumeric(overtime)) {
				warnMessageById("mc_forum_poll_overtime");
				return false;
			}
		}
		pollLists = getPollcontent();
		if (pollLists == null) {
			return false;
		}

		picPath = ReplyTopicActivity.getPicPath(content, "" + splitChar, "" + tagImg);
		canPublishTopic = true;
		if (locationComplete) {

			// With audio, any earlier upload task is cancelled and a new one started; without
			// audio, publishing goes straight to uploadAudioSucc.
			if (hasAudio) {
				if (uploadAudioFileAsyncTask != null) {
					uploadAudioFileAsyncTask.cancel(true);
				}
				uploadAudioFileAsyncTask = new UploadAudioFileAsyncTask();
				uploadAudioFileAsyncTask.execute();
			} else {
				uploadAudioSucc();
			}
		}
		return true;
	}

	@Override
	protected void uploadAudioSucc() {
		PostsService postsService = new PostsServiceImpl(this);
		if (content != null) {
			contentStr = postsService.createPublishTopicJson(
					content.trim(), "\u00df", "\u00e1", mentionedFriends,
					audioPath, audioDuration);
		}

		// Built from the texts that passed getPollcontent in publicTopic.
		pollContent = postsService.createPublishPollTopicJson(pollLists);
		if (publishPollAsyncTask != null) {
			publishPollAsyncTask.cancel(true);
		}
		publishPollAsyncTask = new PublishPollAsyncTask();
		// doInBackground reads these by position: board id as a string, title, content JSON, poll
		// JSON, then the setting model.
		publishPollAsyncTask.execute(boardId + "", title, contentStr,
				pollContent, isCheckedSettingModel);
	}

	@Override
	protected void saveAsDraft(long dId, TopicDraftModel topicDraftModel) {
		List<String> pollContet = new ArrayList<String>();
		for (int i = 0; i < pollList.size(); i++) {
			MCPollEditBar pollBar = pollList.get(i);
			String pollTxt = pollBar.getEditContent();
			if (!StringUtil.isEmpty(pollTxt)) {
				pollContet.add(pollTxt);
			} else {
				pollContet.add("\u00df");
			}

		}
		// The list is stored as a JSON array. restoreView parses it back with JSONArray, so the
		// two methods must agree on this format.
		topicDraftModel.setVoteString(new JSONArray(pollContet).toString());
		super.saveAsDraft(dId, topicDraftModel);
	}

	@Override
	protected void restoreView(TopicDraftModel draft) {
		super.restoreView(draft);

		pollBox.removeAllViews();
		pollList.clear();

		try {
			JSONArray ja = new JSONArray(draft.getVoteString());
			int j = ja.length();

			for (int i = 0; i < j; i++) {
				String pollText = ja.getString(i);
				if (pollText.equals("\u00df")) {
					pollText = "";
				}

				MCPollEditBar voteItem = createPollBar(0, pollText);
				pollBox.addView(voteItem.getView());
				pollList.add(voteItem);
			}

			updatePollItemNum();
			updateInitPollItemView();

			// A restored list of 20 or more hides the add box, matching the limit in
			// addPollItemEvent.
			if (pollList.size() >= 20) {
				addBox.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();

			pollBox.removeAllViews();
			pollList.clear();
			for (int i = 0; i < INIT_POLL_NUM; i++) {
				MCPollEditBar voteItem = createPollBar(0, "");
				voteItem.hideDeleteBtn();
				pollBox.addView(voteItem.getView());
				pollList.add(voteItem);
			}
			updatePollItemNum();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (publishPollAsyncTask != null) {
			publishPollAsyncTask.cancel(true);
		}
	}

	class PublishPollAsyncTask extends AsyncTask<Object, Void, String> {

		@Override
		protected void onPreExecute() {
			// Hides the keyboard for both fields and disables the publish button, so another
			// publish cannot start until onPostExecute runs.
			InputMethodManager immTitleEdit = (InputMethodManager) PublishPollTopicActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			immTitleEdit.hideSoftInputFromWindow(
					titleEdit.getWindowToken(), 0);
			InputMethodManager immContentEdit = (InputMethodManager) PublishPollTopicActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			immContentEdit.hideSoftInputFromWindow(
					contentEdit.getWindowToken(), 0);

			// A failure to show the progress dialog is ignored, and publishing continues.
			try {
				showProgressDialog("mc_forum_warn_publish", this);
			} catch (Exception e) {
			}

			publishIng = true;
			publishBtn.setEnabled(false);
		}

		@Override
		protected String doInBackground(Object... params) {

			String result = null;
			PostsService postsService = new PostsServiceImpl(
					PublishPollTopicActivity.this);
			// The board id comes in as a string and is parsed here; pollCount and overtime are
			// read from the activity's fields, not from params.
			if (params[0] != null && params[1] != null && params[2] != null) {
				long boardId = Long.parseLong((String) params[0]);
				result = postsService.publishPollTopic(boardId,
						(String) params[1], (String) params[2], pollCount,
						pollVisible, (String) params[3], overtime, longitude,
						latitude, locationStr, requireLocation, getAid(),
						(SettingModel) params[4]);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The button and publishIng flag are reset for every result, success or failure.
			publishBtn.setEnabled(true);
			publishIng = false;
			hideProgressDialog();

			// A null result is handled as success: list refresh is flagged, the draft is deleted,
			// the screen closes and the pending upload list is cleared.
			if (result == null) {
				warnMessageById("mc_forum_publish_succ");
				application.getForumCacheData().setSelectClasssificetion(true);// 刷新列表
				deleteDraft(draftId);
				exitNoSaveEvent();

				MCSelectImageHelper.getInstance().getUploadPublishTotalList()
						.clear();

			} else if (!result.equals("")) {
				// A non-empty error code becomes a readable message and the current input is saved
				// as a draft; an empty string shows nothing.
				warnMessageByStr(MCForumErrorUtil.convertErrorCode(
						PublishPollTopicActivity.this, result));
				saveAsDraft(draftId, new TopicDraftModel());
			}
			
			// When isExit is set, the screen closes after any result, including an error whose
			// draft was just saved.
			if(isExit){
				exitNoSaveEvent();
			}
		}
	}
}
