/*
 * Binds a post's content items to list rows, drawing items of type 1 as images and every other
 * type as text. Image rows load their bitmap in the background only when the picture-mode flag is
 * set. Each ImageView is tagged with its URL so that a late result cannot land in a recycled row.
 * The list of all image URLs is built once in the constructor. It is handed to
 * ImageViewerFragmentActivity, together with the tapped URL, whenever an image is clicked.
 */
package com.brasanix.base.topic.detail.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.base.activity.ImageViewerFragmentActivity;
import com.brasanix.base.activity.utils.MCFaceUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.topic.detail.activity.adapter.holder.TopicContentImgHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.TopicContentTextHolder;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.RichImageModel;
import com.brasanix.forum.android.model.TopicContentModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PostsDetailAdapter extends BaseAdapter {

	private Context context;
	
	private MCResource forumResource;
	
	private List<TopicContentModel> topicContentList;
	
	private LayoutInflater inflater;
	
	/**
	 * Loaded bitmaps are posted through this handler before the ImageView is touched.
	 */
	private Handler mHandler;
	
	/**
	 * Computed once from the list given to the constructor and not rebuilt if that list changes
	 * later. It is null when that list was null or empty.
	 */
	private ArrayList<RichImageModel> richImageModelList;
	
	private AsyncTaskLoaderImage asyncTaskLoaderImage;
	
	public PostsDetailAdapter(Context context, List<TopicContentModel> topicContentList, 
			Handler mHandler, ArrayList<RichImageModel> richImageModelList, AsyncTaskLoaderImage asyncTaskLoaderImage){
		this.context = context;
		this.topicContentList = topicContentList;
		this.mHandler = mHandler;
		this.forumResource = MCResource.getInstance(this.context);
		this.inflater = LayoutInflater.from(this.context);
		this.richImageModelList = getAllImageUrl(topicContentList);
		this.asyncTaskLoaderImage = asyncTaskLoaderImage;
	}

	@Override
	public int getCount() {
		return topicContentList.size();
	}

	@Override
	public TopicContentModel getItem(int position) {
		return topicContentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicContentModel topicContent = getItem(position);
		
		// Any type other than 1, unknown ones included, falls to the text layout.
		if(topicContent.getType() != 1){
			convertView = getTopicContentTextView(topicContent, convertView, parent);
		}else if(topicContent.getType() == 1){
			convertView = getTopicContentImgView(topicContent, convertView, parent);
		}
		return convertView;
	}
	
	/**
	 * 文字
	 * @param topicContent
	 * @param convertView
	 * @param parent
	 */
	private View getTopicContentTextView(TopicContentModel topicContent, View convertView, ViewGroup parent){
		TopicContentTextHolder topicContentTextHolder;
		
		if(convertView == null){
			convertView = inflater.inflate(forumResource.getLayoutId("mc_forum_posts_topic_text_item"), null);
			topicContentTextHolder = new TopicContentTextHolder();
			convertView.setTag(topicContentTextHolder);
			initTopicContentTextHolder(convertView, topicContentTextHolder);
		}else{
			try {
				// The list mixes two row layouts, so a recycled view may carry an image holder.
				// The failed cast is caught and a text row is inflated in its place.
				topicContentTextHolder = (TopicContentTextHolder) convertView.getTag();
				// Views are looked up again on every reuse, not only on inflation.
				initTopicContentTextHolder(convertView, topicContentTextHolder);
			} catch (ClassCastException e) {
				convertView = inflater.inflate(forumResource.getLayoutId("mc_forum_posts_topic_text_item"), null);
				topicContentTextHolder = new TopicContentTextHolder();
				convertView.setTag(topicContentTextHolder);
				initTopicContentTextHolder(convertView, topicContentTextHolder);
			}
		}
		
		topicContentTextHolder.getTopicInfoText().setText(topicContent.getInfor());
		MCFaceUtil.setStrToFace(topicContentTextHolder.getTopicInfoText(), topicContent.getInfor(), context);
		
		return convertView;
	}
	
	/**
	 * 图片
	 * @param topicContent
	 * @param convertView
	 * @param parent
	 */
	private View getTopicContentImgView(TopicContentModel topicContent, View convertView, ViewGroup parent){
		TopicContentImgHolder topicContentImgHolder;
		
		if(convertView == null){
			convertView = inflater.inflate(forumResource.getLayoutId("mc_forum_posts_topic_img_item"), null);
			topicContentImgHolder = new TopicContentImgHolder();
			convertView.setTag(topicContentImgHolder);
			initTopicContentImgHolder(convertView, topicContentImgHolder);
		}else{
			try {
				// Same fallback as the text row: a recycled text row fails the cast and is
				// replaced.
				topicContentImgHolder = (TopicContentImgHolder) convertView.getTag();
				initTopicContentImgHolder(convertView, topicContentImgHolder);
			} catch (ClassCastException e) {
				convertView = inflater.inflate(forumResource.getLayoutId("mc_forum_posts_topic_img_item"), null);
				topicContentImgHolder = new TopicContentImgHolder();
				convertView.setTag(topicContentImgHolder);
				initTopicContentImgHolder(convertView, topicContentImgHolder);
			}
		}

		
		// Built with the same concatenation as getAllImageUrl, so the clicked URL equals one entry
		// of the list passed to the viewer.
		String imageUrl = topicContent.getBaseUrl() + topicContent.getInfor();
		
		// The listener is set even when the item has no image name.
		setAllImageOnClickAction(topicContentImgHolder.getTopicInfoImg(), imageUrl, richImageModelList);
		
		if(!StringUtil.isEmpty(topicContent.getInfor())){
			updateTopicContentImage(imageUrl, topicContentImgHolder.getTopicInfoImg());
		}else{
			// Clearing the tag makes any load still pending for this recycled view fail the URL
			// check, so the placeholder stays.
			topicContentImgHolder.getTopicInfoImg().setTag(null);
			topicContentImgHolder.getTopicInfoImg().setImageResource(forumResource.getDrawableId("mc_forum_add_new_img"));
		}

			
		return convertView;
	}
	
	/**
	 * 初始化文字Holder对象
	 * @param convertView
	 * @param topicContentTextHolder
	 */
	private void initTopicContentTextHolder(View convertView, TopicContentTextHolder topicContentTextHolder){
		topicContentTextHolder.setTopicInfoText((TextView) convertView.findViewById(forumResource.getViewId("mc_forum_topic_info_text")));
	}
	
	/**
	 * 初始化图片Holder对象
	 * @param convertView
	 * @param topicContentImgHolder
	 */
	private void initTopicContentImgHolder(View convertView, TopicContentImgHolder topicContentImgHolder){
		topicContentImgHolder.setTopicInfoImg((ImageView) convertView.findViewById(forumResource.getViewId("mc_forum_topic_info_img")));
	}
	
	/**
	 * 更新帖子内容图片
	 * @param imgUrl
	 * @param imageView
	 */
	private void updateTopicContentImage(final String imgUrl, final ImageView imageView){
		SharedPreferencesDB sharedPreferencesDB = SharedPreferencesDB.getInstance(context);
		// The tag is set before the load starts and marks which URL this view currently expects.
		imageView.setTag(imgUrl);
		imageView.setImageResource(forumResource.getDrawableId("mc_forum_card_img"));
		// With the flag off, no load is made and the card placeholder stays.
		if(sharedPreferencesDB.getPicModeFlag()){
			asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(imgUrl, "brasanixBigPreview"), new AsyncTaskLoaderImage.BitmapImageCallback() {	
				@Override
				public void onImageLoaded(final Bitmap image, String url) {
					mHandler.post(new Runnable() {			
						@Override
						public void run() {
							// The row may have been recycled for another item while loading. The
							// tag comparison drops results for a URL the view no longer shows, and
							// a null bitmap is ignored.
							if(image != null && imgUrl.equals(imageView.getTag())){
								imageView.setImageBitmap(image);
							}
						}
					});
						
				}
			});
		}
	}
	
	
	/**
	 * 获得所有图片的Url
	 * @param topicContentList
	 */
	public ArrayList<RichImageModel> getAllImageUrl(List<TopicContentModel> topicContentList){
		
		// Returns null for a null or empty list, and an empty list when items exist but none has
		// type 1. Image URLs keep the order of the content items.
		if(topicContentList == null || topicContentList.size() == 0) return null;
		
		ArrayList<RichImageModel> richImageModelList = new ArrayList<RichImageModel>();
		
		RichImageModel richImageModel;
		
		if(topicContentList != null && topicContentList.size() > 0){
			for (TopicContentModel topicContent : topicContentList) {				
				if(topicContent.getType() == 1){
					richImageModel = new RichImageModel();
					richImageModel.setImageUrl(topicContent.getBaseUrl() + topicContent.getInfor());
					richImageModelList.add(richImageModel);
				}
			}
		}
		return richImageModelList;
	}
	

	private void setAllImageOnClickAction(ImageView imageView, final String imageUrl, final ArrayList<RichImageModel> richImageModelList){

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImageViewerFragmentActivity.class);
				// Sends the whole image list along with the tapped URL, so the viewer receives
				// every image of the post, not just this one.
				intent.putExtra("richImageList", richImageModelList);
				intent.putExtra("imageUrl", imageUrl);
				context.startActivity(intent);
			}
		});
	}
}
