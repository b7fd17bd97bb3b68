/*
 * Shows one announcement, either forum-wide or for a single board, and lets the user share it.
 * Intent extras give the board and announcement ids. onRefresh starts a background task that
 * fetches an AnnoModel through PostsService, and the task's result callback fills the header
 * views, loads the author icon and binds the content blocks to the list. The fetched model is kept
 * in annoModel, which share reads, so sharing does nothing until a load succeeds. initData must
 * run before onRefresh, since the task uses postsService and the ids it sets.
 */
package com.brasanix.base.topic.detail.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.android.model.MCShareModel;
import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.helper.MCForumLaunchShareHelper;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.topic.detail.activity.adapter.PostsDetailAdapter;
import com.brasanix.forum.android.model.AnnoModel;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.DateUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AnnounceActivity extends BaseFragmentActivity {

	public static final String TAG = "AnnounceActivity";

	private long boardId;
	private RelativeLayout showAnnounceDetailLayout;
	private TextView annoAuthorNameText, annoTitleText, annoStartDateText;
	private ImageView annoAuthorIconImg, annoAuthorRoleImg;
	private TextView boardNameBtn;
	private Button backBtn, shareAnnounceBtn;
	private ListView announceContentListView;
	/**
	 * Replaced in initData by a title string chosen from boardId, then shown in boardNameBtn.
	 */
	private String boardName = "";
	private long announceId;
	private PostsService postsService;
	private AnnoModel annoModel;
	private ObtainAnnounceDetailTask announceDetailTask;
	private PostsDetailAdapter annoContentAdapter;
	private List<TopicContentModel> annoContentList;
	private ArrayList<RichImageModel> richImageModelList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the first load, and boardId and announceId are read here, so they must already be
		// set.
		onRefresh();
	}

	protected void initData() {
		postsService = new PostsServiceImpl(AnnounceActivity.this);
		Intent intent = getIntent();
		boardName = intent.getStringExtra("boardName");
		// A missing extra gives 0 for both ids.
		announceId = intent.getLongExtra("announceId", 0);
		boardId = intent.getLongExtra("boardId", 0);
		// boardId 0, including an absent extra, picks the forum-wide title, and any other id picks
		// the board title.
		if (boardId == 0) {
			boardName = getString(resource.getStringId("mc_forum_announce_detail_text"));
		} else {
			boardName = getString(resource.getStringId("mc_forum_board_announce_detail_text"));
		}
		annoContentList = new ArrayList<TopicContentModel>();

	}

	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_announce_list_activity"));
		backBtn = (Button) this.findViewById(resource.getViewId("mc_forum_back_btn"));
		shareAnnounceBtn = (Button) this
				.findViewById(resource.getViewId("mc_forum_share_announce_btn"));
		boardNameBtn = (TextView) this.findViewById(resource.getViewId("mc_forum_board_name_btn"));
		annoAuthorIconImg = (ImageView) this
				.findViewById(resource.getViewId("mc_forum_announce_author_img"));
		annoAuthorRoleImg = (ImageView) this
				.findViewById(resource.getViewId("mc_forum_role_img"));
		announceContentListView = (ListView) this
				.findViewById(resource.getViewId("mc_forum_anno_content_list"));
		annoAuthorNameText = (TextView) this
				.findViewById(resource.getViewId("mc_forum_announce_author_text"));
		annoTitleText = (TextView) this
				.findViewById(resource.getViewId("mc_forum_announce_title_text"));
		annoStartDateText = (TextView) this
				.findViewById(resource.getViewId("mc_forum_announce_start_date_text"));
		showAnnounceDetailLayout = (RelativeLayout) this
				.findViewById(resource.getViewId("mc_forum_show_announce_detail_layout"));
		// The label is disabled so it only shows the title and takes no clicks.
		boardNameBtn.setText(boardName);
		boardNameBtn.setEnabled(false);
	}

	protected void initWidgetActions() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				back();
			}
		});
		shareAnnounceBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				share();

			}
		});
	}

	/**
	 * Shares the first content block, cut to 140 characters. For example, a 200-character block is
	 * shared as characters 0 to 139. Nothing is shared before a successful load or when the
	 * content list is null or empty.
	 */
	private void share() {
		String content = "";
		if (annoModel == null || annoModel.getTopicContentList() == null
				|| annoModel.getTopicContentList().isEmpty()) {
			return;
		}
		if (annoModel.getTopicContentList().get(0).getInfor().length() <= 140) {
			content = annoModel.getTopicContentList().get(0).getInfor();
		} else {
			content = annoModel.getTopicContentList().get(0).getInfor()
					.substring(0, 140);
		}

		MCShareModel shareModel = new MCShareModel();
		shareModel.setContext(this);
		shareModel.setTitle(annoModel.getTitle());
		shareModel.setContent(content);
		// The share carries the title, the cut text and a download URL read from string resources.
		shareModel.setDownloadUrl(resource.getString("mc_share_download_url"));
		MCForumLaunchShareHelper.share(shareModel);
	}

	public void onRefresh() {
		// Cancelling the previous task means its onPostExecute is not called, so an older result
		// cannot overwrite a newer one.
		if (announceDetailTask != null) {
			announceDetailTask.cancel(true);
		}
		announceDetailTask = new ObtainAnnounceDetailTask();
		// The order boardId, announceId matches params[0] and params[1] in doInBackground.
		announceDetailTask.execute(boardId, announceId);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps onPostExecute from touching views of a destroyed activity.
		if (announceDetailTask != null) {
			announceDetailTask.cancel(true);
		}
	}

	private class ObtainAnnounceDetailTask extends
			AsyncTask<Long, Void, AnnoModel> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected AnnoModel doInBackground(Long... params) {

			// Runs off the UI thread, so the blocking service call does not stall the screen, and
			// the result goes to onPostExecute on the UI thread.
			long boardId = params[0];
			long announceId = params[1];
			AnnoModel list = postsService.getAnnoDetail(boardId, announceId);
			return list;
		}

		@Override
		protected void onPostExecute(final AnnoModel result) {

			// Three outcomes: null shows the no-data toast, a non-empty error code shows its
			// converted message, and only otherwise is annoModel set and the views filled. In both
			// failure cases annoModel keeps its old value.
			if (result != null) {
				if (!StringUtil.isEmpty(result.getErrorCode())) {
					Toast.makeText(
							AnnounceActivity.this,
							MCForumErrorUtil.convertErrorCode(
									AnnounceActivity.this,
									result.getErrorCode()), Toast.LENGTH_SHORT)
							.show();

				} else {
					annoModel = result;

					annoAuthorNameText.setText(annoModel.getAuthor());
					annoTitleText.setText(annoModel.getTitle());
					// The default head image is set first so the icon is not blank while the
					// remote image loads.
					annoAuthorIconImg.setBackgroundResource(resource
							.getDrawableId("mc_forum_head"));
					AsyncTaskLoaderImage.getInstance(AnnounceActivity.this).loadAsync(AsyncTaskLoaderImage
							.formatUrl(annoModel.getIcon(),
									"brasanixSmallPreview"),
							new AsyncTaskLoaderImage.BitmapImageCallback() {

								public void onImageLoaded(
										final Bitmap image, String url) {

									// The view update is posted to mHandler rather than done in
									// the callback itself, and a null bitmap falls back to the
									// default head image.
									mHandler.post(new Runnable() {

										public void run() {

											if (image != null) {
												annoAuthorIconImg
														.setBackgroundDrawable(new BitmapDrawable(
																image));

											} else {

												annoAuthorIconImg
														.setBackgroundDrawable(getResources()
																.getDrawable(
																		resource.getDrawableId("mc_forum_head")));
											}
										}
									});
								}
							});
					annoAuthorRoleImg.setVisibility(View.GONE);

					// A start date of 0 or less leaves the date text as the layout set it.
					if (annoModel.getAnnoStartDate() > 0) {
						annoStartDateText.setText(DateUtil
								.getFormatTime(annoModel.getAnnoStartDate()));
					}

					annoContentList = annoModel.getTopicContentList();
					// A null list becomes an empty one so the adapter always gets a list, and the
					// screen then shows no content rows.
					if (annoContentList == null) {
						annoContentList = new ArrayList<TopicContentModel>();
					}

					annoContentAdapter = new PostsDetailAdapter(
							AnnounceActivity.this, annoContentList, mHandler,
							richImageModelList, asyncTaskLoaderImage);

					announceContentListView.setAdapter(annoContentAdapter);
					// The detail layout is made visible only here, after a successful load.
					showAnnounceDetailLayout.setVisibility(View.VISIBLE);

				}
			} else {
				Toast.makeText(
						AnnounceActivity.this,
						getString(resource.getStringId("mc_forum_no_data")),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
