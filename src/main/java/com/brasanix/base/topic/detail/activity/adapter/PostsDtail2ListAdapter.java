/*
 * Overrides the topic and reply row builders of BasePostsDtailListAdapter to use the second set of
 * layouts and to place ads. The topic row always shows an ad box. Reply rows show one at adapter
 * positions 0, 4 and 9, or at 0, 5 and 10 when isContainFloorAuther() is true. Holders, models and
 * status live in fields inherited from the base class and are filled by its helper methods.
 */
package com.brasanix.base.topic.detail.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brasanix.base.topic.detail.activity.adapter.holder.PostsReplyAdapterHolder;
import com.brasanix.base.topic.detail.activity.adapter.holder.PostsTopicAdapterHolder;
import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.model.ReplyModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;

import java.util.List;

/**
 * 帖子详情列表适配器
 */
public class PostsDtail2ListAdapter extends BasePostsDtailListAdapter {

	public PostsDtail2ListAdapter(Context context, List<PostsModel> postsList,
			long boardId,String boardName,String thumbnailBaseUrl,String thumbnailUrl, Handler mHandler,
			LayoutInflater inflater, int adType,AsyncTaskLoaderImage asyncTaskLoaderImage) {
		
		super(context, postsList, boardId,boardName,thumbnailBaseUrl,thumbnailUrl,mHandler,inflater,adType,asyncTaskLoaderImage);
	}
	
	@Override
	public View getTopicView(final int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = inflater.inflate(resource.getLayoutId("mc_forum_posts_topic2_item"), null);
			topicHolder = new PostsTopicAdapterHolder();
			initPostsTopicAdapterHolder(convertView, topicHolder);
			convertView.setTag(topicHolder);
		}else{
			try {
				// A recycled reply row carries a different holder class, and the failed cast leads
				// to a fresh topic row.
				topicHolder = (PostsTopicAdapterHolder) convertView.getTag();
			} catch (ClassCastException e) {
				convertView = inflater.inflate(resource.getLayoutId("mc_forum_posts_topic2_item"), null);
				topicHolder = new PostsTopicAdapterHolder();
				initPostsTopicAdapterHolder(convertView, topicHolder);
				convertView.setTag(topicHolder);
			}
		}
		// getTag() can return null without throwing, so a view with no holder is replaced here
		// with a newly inflated row.
		if(topicHolder == null){
			convertView = inflater.inflate(resource.getLayoutId("mc_forum_posts_topic2_item"), null);
			topicHolder = new PostsTopicAdapterHolder();
			initPostsTopicAdapterHolder(convertView, topicHolder);
			convertView.setTag(topicHolder);
		}
		
		topicModel = getItem(position).getTopic();
		
		// Always the topic of the first item, whichever position is being drawn.
		tempTopicModel=getItem(0).getTopic();
		
		topicHolder.getAdViewBox().setVisibility(View.VISIBLE);
		// The box is freed and asked for an ad again on every bind, with the adapter position as
		// the index.
		topicHolder.getAdViewBox().free();
		topicHolder.getAdViewBox().showAd("tag", MAIN_POSTS_POSITION, position);
		
		// Status 0 draws the deleted layout without actions. Any other status draws the normal
		// view and attaches the topic actions.
		if (topicModel.getStatus() == 0) {

			updatePostTopicDeletedView(convertView, topicHolder, topicModel);

		} else {

			// topicStatus is written only when the status is 2. Other statuses leave its earlier
			// value.
			if(topicModel.getStatus() == 2)topicStatus=topicModel.getStatus();

			updatePostTopicNormalView(convertView, topicHolder, topicModel);

			initPostsTopicActions(convertView, topicHolder, topicModel);
		}

		return convertView;
	}
	
	@Override
	public View getReplyView(final int position, View convertView,
			ViewGroup parent) {

		ReplyModel  replyMolde = getItem(position).getReply();

		PostsReplyAdapterHolder replyListAdapterHolder;
		if (convertView == null) {

			convertView = inflater.inflate(resource.getLayoutId("mc_forum_posts_reply2_item"), null);

			replyListAdapterHolder = new PostsReplyAdapterHolder();

			initReplyListAdapterHolder(convertView, replyListAdapterHolder);

			convertView.setTag(replyListAdapterHolder);

		} else {
			try {
				replyListAdapterHolder = (PostsReplyAdapterHolder) convertView.getTag();
			} catch (ClassCastException e) {

				convertView = inflater.inflate(resource.getLayoutId("mc_forum_posts_reply2_item"),null);

				replyListAdapterHolder = new PostsReplyAdapterHolder();

				initReplyListAdapterHolder(convertView,replyListAdapterHolder);

				convertView.setTag(replyListAdapterHolder);
			}

		}
		// Covers a recycled view whose tag is null.
		if (replyListAdapterHolder == null) {
			convertView = inflater.inflate(resource.getLayoutId("mc_forum_posts_reply2_item"),null);

			replyListAdapterHolder = new PostsReplyAdapterHolder();

			initReplyListAdapterHolder(convertView, replyListAdapterHolder);

			convertView.setTag(replyListAdapterHolder);
		}

		// With isContainFloorAuther() true, positions 0, 5 and 10 qualify as ad rows; with it
		// false, 0, 4 and 9 do. Position 0 gets the top box, the middle value gets the middle slot
		// and the last gets the bottom slot. For example, false with position 9 falls through to
		// POSTS_BOTTOM_POSITION.
		if (position == 0 || position == (isContainFloorAuther()?5:4) || position == (isContainFloorAuther()?10:9)) {
			
			// Both boxes are freed before either is shown. The ad index comes from the reply's own
			// position rather than the adapter position.
			replyListAdapterHolder.getTopAdViewBox().free();
			replyListAdapterHolder.getAdViewBox().free();
			
			if(position==0){
				replyListAdapterHolder.getTopAdViewBox().setVisibility(View.VISIBLE);
				replyListAdapterHolder.getAdViewBox().setVisibility(View.GONE);
				replyListAdapterHolder.getTopAdViewBox().showAd("tag", POSTS_TOP_POSITION,replyMolde.getPosition());
			}else if(position == 5 || position == 4){
				replyListAdapterHolder.getAdViewBox().setVisibility(View.VISIBLE);
				replyListAdapterHolder.getTopAdViewBox().setVisibility(View.GONE);
				replyListAdapterHolder.getAdViewBox().showAd("tag", POSTS_MIDDLE_POSITION,replyMolde.getPosition());
			}else{
				replyListAdapterHolder.getAdViewBox().setVisibility(View.VISIBLE);
				replyListAdapterHolder.getTopAdViewBox().setVisibility(View.GONE);
				replyListAdapterHolder.getAdViewBox().showAd("tag", POSTS_BOTTOM_POSITION,replyMolde.getPosition());
			}
			
			
		}else{
			// Rows without an ad free and hide both boxes, so a recycled ad row shows none.
			replyListAdapterHolder.getTopAdViewBox().free();
			replyListAdapterHolder.getAdViewBox().free();
			replyListAdapterHolder.getAdViewBox().setVisibility(View.GONE);
			replyListAdapterHolder.getTopAdViewBox().setVisibility(View.GONE);
		}
		
	
		
		// Set on every bind, so the dialog function refers to the holder this reply is drawn in
		// now.
		replyMolde.setDialogFunction(getReplyDialogFuntion(replyMolde,replyListAdapterHolder));

		// Status 0 draws the deleted-reply view, and other values draw the normal one.
		if (replyMolde.getStatus() == 0) {
			updateDeletedReplyView(replyMolde, replyListAdapterHolder,position);
		} else {

			updateReplyNormalView(convertView, replyMolde,
					replyListAdapterHolder,position);
		}

		return convertView;
	}

}
