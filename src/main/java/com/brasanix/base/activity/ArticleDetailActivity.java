/*
 * Shows one article page by page and shares it. initData reads the article id and starts an
 * ArticleInfoTask, which fetches the requested page through ArticleService in the background. On
 * success the task stores the model, records shownPage and calls updateView, which renders the
 * title, the content blocks and the pager buttons. The previous and next buttons change page and
 * restart the task, cancelling any task still running. Sharing may first run LongPicAsynTask to
 * build a long picture, and its delegate calls share again when that task finishes.
 */
package com.brasanix.base.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.android.model.MCShareModel;
import com.brasanix.base.activity.asyncTaskLoader.LongPicAsynTask;
import com.brasanix.base.activity.delegate.TaskExecuteDelegate;
import com.brasanix.base.activity.helper.MCForumLaunchShareHelper;
import com.brasanix.base.activity.utils.MCFaceUtil;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ArticleModel;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.model.UserInfoPermModel;
import com.brasanix.forum.android.service.ArticleService;
import com.brasanix.forum.android.service.impl.ArticleServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 文章详情页面
 * 
 * 
 */
public class ArticleDetailActivity extends BaseFragmentActivity {

	/**
	 * Article id from the "aid" extra, 0 when the extra is absent; it is sent with page on every
	 * load.
	 */
	private long aid;
    /**
     * Page requested by the current or latest load, starting at 1. The pager buttons change it
     * before a load starts.
     */
    private long page=1;
    /**
     * Page whose content is on screen now; a failed load copies it back into page so that the
     * pager and the content agree.
     */
    private long shownPage=1;
	private ArticleService articleService;
	private ArticleInfoTask articleInfoTask;
	/**
	 * Null until the first load succeeds; sharing and the image descriptions read it.
	 */
	private ArticleModel articleModel;
	/**
	 * Gallery of the current page's images, handed to the image viewer; updatePostsDetailView
	 * clears and refills it.
	 */
	private ArrayList<RichImageModel> richImageModelList;

	private Button shareBtn;
	private Button backBtn,pageBack,pageNext;
	private Button pageSize;
	private TextView boardNameText;
	private TextView titleText;
	private TextView timeText;
	private LinearLayout articleContentLayout;
	
	private LongPicAsynTask longPicAsynTask;
	
	@Override
	protected void initData() {
		articleService = new ArticleServiceImpl(this);
		aid = getIntent().getLongExtra("aid", 0l);
		richImageModelList = new ArrayList<RichImageModel>();
		getArticleTask();
	}

    /**
     * Cancels any earlier load first, so that only the newest request can render; each call needs
     * a new task because an AsyncTask instance executes only once.
     */
    private void getArticleTask(){
        if (articleInfoTask != null)
            articleInfoTask.cancel(true);
        articleInfoTask = new ArticleInfoTask();
        articleInfoTask.execute(aid,page);
    }
	@Override
	protected void initViews() {
		setContentView(resource
				.getLayoutId("mc_forum_article_detail_activity"));
		shareBtn = (Button) findViewById(resource
				.getViewId("mc_forum_share_btn"));
		backBtn = (Button) findViewById(resource
				.getViewId("mc_forum_back_btn"));
		boardNameText = (TextView) findViewById(resource
				.getViewId("mc_forum_user_list_title_btn"));
		titleText = (TextView) findViewById(resource
				.getViewId("mc_forum_info_detail_title_text"));
		timeText = (TextView) findViewById(resource
				.getViewId("mc_forum_info_detail_source_time_text"));
		articleContentLayout = (LinearLayout) findViewById(resource
				.getViewId("mc_forum_article_content_layout"));
		pageBack=(Button)findViewById(resource.getViewId("mc_forum_page_back"));
		pageNext=(Button)findViewById(resource.getViewId("mc_forum_page_next"));
		pageSize=(Button)findViewById(resource.getViewId("mc_forum_page_size"));
	}

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share(true);
			}
		});
		pageBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// page is decremented before loading. updateView makes this button unclickable on
				// page 1.
				page--;
				getArticleTask();			}
		});
		pageNext.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				page++;
				getArticleTask();
			}
		});



	}
	
	/**
	 * Builds "#title#\n" followed by the summary and cuts it to 140 characters; for example, a
	 * 10-character title and a 200-character summary give 213 characters, cut to 140. A null topic
	 * throws inside the try and yields "".
	 */
	private String getShareContent(ArticleModel topic) {
        String shareContent;
		try {
			shareContent = "#" + topic.getTitle() + "#\n";
			shareContent += topic.getSummary();
			if (shareContent.length() > 140) {
				shareContent = shareContent.substring(0, 140);
			}
		} catch (Exception e) {
			shareContent = "";
		}
		return shareContent;
	}
	
	/**
	 * With withLongPic true and an article that has images but no share URL, this returns early
	 * and lets the long-picture task call it again. Otherwise it shares at once, with the stored
	 * picture URL or with none.
	 */
	private void share(boolean withLongPic) {
		MCShareModel shareModel = new MCShareModel();
		shareModel.setContext(this);
		shareModel.setTitle(resource.getString("app_name"));
		shareModel.setContent(getShareContent(articleModel));
		shareModel.setType(3);
		
        // The share waits while the long picture is still being generated; the async task
        // stores the URL on the model and then shares again, without a picture if none was made.
        boolean generating = withLongPic && articleModel != null && articleModel.isHasImg()
                && StringUtil.isEmpty(articleModel.getShareUrl());
        // Called whenever withLongPic is true; it executes its task only when a picture still has
        // to be generated, otherwise it just returns the stored URL.
        String picUrl = withLongPic ? getLongPicPath(articleModel) : null;
        if (generating) {
            return;
        }
        shareModel.setPicUrl(picUrl);
		shareModel.setDownloadUrl(resource.getString("mc_share_download_url"));
		
		// 发微博时所需的参数.
		HashMap<String, String> params = new HashMap<String, String>();
		// The article id goes into the share parameters as a decimal string.
		params.put("topicId", aid + "");
		params.put("shareFrom", "php");
		params.put("baseUrl", resource.getString("mc_discuz_base_request_url"));
		params.put("style", 1 + "");
		params.put("contentType", "news");
		params.put("sdkVersion", "1.2.2");
		shareModel.setParams(params);
		
		MCForumLaunchShareHelper.share(shareModel);
	}

    /**
     * A fresh task and delegate are created on each call. On success the delegate stores the URL
     * and calls share again: with a non-empty URL it shares the picture, and with an empty one it
     * shares without it. On failure it shares without a picture.
     */
    private String getLongPicPath(ArticleModel articleModel){

        longPicAsynTask = new LongPicAsynTask(this);
        longPicAsynTask.setTaskExecuteDelegate(new TaskExecuteDelegate() {
            @Override
            public void executeSuccess(String url) {
                myDialog.cancel();
                if (articleModel != null) {
                    articleModel.setShareUrl(url);
                    share(!StringUtil.isEmpty(url));
                }
            }
            @Override
            public void executeFail() {
                myDialog.cancel();
                share(false);
            }
            @Override
            public void executeSuccess(UserInfoPermModel perModel) {}
        });

        if(articleModel != null && articleModel.isHasImg() &&
                StringUtil.isEmpty(articleModel.getShareUrl())){
            getLongPicUrl(articleModel.getTitle(),articleModel.getContentJson());
        }

        return articleModel != null ? articleModel.getShareUrl() : null;
    }

    private void getLongPicUrl(String title,String content){

        // A cancelable spinner is shown while the picture is built; both delegate callbacks
        // dismiss it before sharing.
        myDialog = new ProgressDialog(this);
        myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myDialog.setTitle(getResources().getString(resource.getStringId("mc_forum_dialog_tip")));
        myDialog.setMessage(getResources().getString(resource.getStringId("mc_forum_warn_load")));
        myDialog.setIndeterminate(false);
        myDialog.setCancelable(true);
        myDialog.show();

        longPicAsynTask.execute(title, content);

    }

    /**
     * Expects a non-null model; it is called only with a successful result.
     */
    private void updateView(ArticleModel articleModel){
        boardNameText.setText(articleModel.getBoardName());
        titleText.setText(articleModel.getTitle());
        timeText.setText(articleModel.getCreateTime());
        updatePostsDetailView(articleModel.getContentList(),
                articleContentLayout);
        // On the last page, next is made unclickable and gets the disabled drawable. On page 1 the
        // same is done for back, so for page 3 of 5 both buttons stay active.
        if (articleModel.getPageCount()==page){
            pageNext.setClickable(false);
            pageNext.setBackgroundResource(resource.getDrawableId("mc_forum_detail1_nextpage_button5"));
        }
        else {
            pageNext.setBackgroundResource(resource.getDrawableId("mc_forum_detail1_next_button"));
            pageNext.setClickable(true);
        }
        if(page==1){
            pageBack.setBackgroundResource(resource.getDrawableId("mc_forum_detail1_nextpage_button1"));
            pageBack.setClickable(false);
        }
        else {
            pageBack.setBackgroundResource(resource.getDrawableId("mc_forum_detail1_back_button"));
            pageBack.setClickable(true);
        }
        // Shows page over page count, e.g. "2/5".
        pageSize.setText(page+"/"+articleModel.getPageCount());

    }
	/**
	 * Replaces the layout's children with one view per content block and a trailing spacer. A null
	 * or empty list leaves the previous content and gallery in place. Returns the same layout it
	 * was given.
	 */
	private LinearLayout updatePostsDetailView(
			List<TopicContentModel> topicContentList,
			LinearLayout contentLayout) {
		if (topicContentList != null && topicContentList.size() > 0) {
			contentLayout.setVisibility(View.VISIBLE);
			contentLayout.removeAllViews();
			richImageModelList.clear();
					int j = topicContentList.size();

					for (int i = 0; i < j; i++) {
						final TopicContentModel topicContent = (TopicContentModel) topicContentList
								.get(i);
						View view = null;
						// Type 0 is shown as text with face parsing; type 1 is shown as an image.
						// Any other type leaves the view null and is skipped.
						if (topicContent.getType() == 0) {
							view = inflater
									.inflate(
											resource.getLayoutId("mc_forum_posts_topic_text_item"),
											null);
							TextView topicInfoText = (TextView) view
									.findViewById(resource
											.getViewId("mc_forum_topic_info_text"));
                            topicInfoText.setTextSize(18);               //改文章正文字体大小
							topicInfoText.setText(topicContent.getInfor());
							MCFaceUtil.setStrToFace(topicInfoText,
									topicContent.getInfor(),
									ArticleDetailActivity.this);
						} else if (topicContent.getType() == 1) {
							view = inflater
									.inflate(
											resource.getLayoutId("mc_forum_article_img_item"),
											null);
							final ImageView topicInfoImg = (ImageView) view
									.findViewById(resource
											.getViewId("mc_forum_topic_info_img"));
							topicInfoImg.setImageResource(resource.getDrawableId("mc_forum_add_new_img"));
							// The inline image uses the preview name in getInfor, while the
							// gallery and the viewer use getOriginalInfo with the same base URL.
							String imageUrl = topicContent.getBaseUrl()
									+ topicContent.getInfor();
							if (!StringUtil.isEmpty(topicContent.getInfor())) {
								updateTopicContentImage(imageUrl, topicInfoImg);
								RichImageModel model = new RichImageModel();
								model.setImageUrl(topicContent.getBaseUrl() + topicContent.getOriginalInfo());
								// Images are collected into the gallery list for the viewer; the
								// list is cleared with the content, so it holds this page's images.
								model.setImageDesc(getShareContent(articleModel));
								richImageModelList.add(model);
							}
							else {
								// A block with no image name shows the portal drawable and is left
								// out of the gallery, but it keeps its click handler.
								topicInfoImg.setImageResource(resource.getDrawableId("mc_forum_portal_img"));
							}
							topicInfoImg
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Opens the viewer on the whole gallery, with this
											// block's original image as the starting one.
											Intent intent = new Intent(ArticleDetailActivity.this, ImageViewerFragmentActivity.class);
											intent.putExtra("richImageList", richImageModelList);
											intent.putExtra("imageUrl", topicContent
															.getBaseUrl()
															+ topicContent
																	.getOriginalInfo());
											startActivity(intent);
										}
									});
						}
						if (view != null) {
							contentLayout.addView(view);
						}
					}
                    // A 27 dip empty TextView pads the bottom of the content.
                    TextView textView=new TextView(this);
                    textView.setLayoutParams(new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            MCPhoneUtil.getRawSize(this, TypedValue.COMPLEX_UNIT_DIP, 27f)
                    ));
                    contentLayout.addView(textView);
					contentLayout.setVisibility(View.VISIBLE);
		}

		return contentLayout;
	}
	private void updateTopicContentImage(String imgUrl,
			final ImageView imageView) {

		// Images load only when the picture-mode flag is on; otherwise the placeholder set by the
		// caller stays.
		if (SharedPreferencesDB.getInstance(this).getPicModeFlag()) {
			AsyncTaskLoaderImage.getInstance(this).loadAsync(AsyncTaskLoaderImage
					.formatUrl(imgUrl,
							"brasanixBigPreview"),
					new AsyncTaskLoaderImage.BitmapImageCallback() {
						@Override
						public void onImageLoaded(final Bitmap image,
								String url) {
							// The bitmap is applied through mHandler.post, and a null bitmap
							// leaves the placeholder unchanged.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (image != null) {
										imageView.setImageBitmap(image);
									}
									
								}
							});
						}
					});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling with interruption stops a pending load from updating views after the activity
		// is destroyed.
		if (articleInfoTask != null) {
			articleInfoTask.cancel(true);
		}
	}

	private class ArticleInfoTask extends
			AsyncTask<Long, Void, ArticleModel> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("mc_forum_loading", this);
		}

		@Override
		protected ArticleModel doInBackground(Long... params) {
			// params carries the article id and then the page, in the order getArticleTask passes
			// them.
			long aid = params[0];
			return articleService.getArticInfo(aid,params[1]);
		}

		@Override
		protected void onPostExecute(ArticleModel result) {
			super.onPostExecute(result);


			hideProgressDialog();
			// The field check drops results once onDestroy has run, although cancel(true) already
			// suppresses onPostExecute. A failed load (null) leaves the page as it was.
			if (articleInfoTask != null && result != null) {
				articleModel = result;
				shownPage = page;
				updateView(result);
			} else {
				page = shownPage;
			}
		}
	}
}
