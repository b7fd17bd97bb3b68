/*
 * Adapter that only forwards its constructor arguments to BasePostsDtailListAdapter and overrides
 * nothing, so every row is drawn by the base class.
 */
package com.brasanix.base.topic.detail.activity.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;

import com.brasanix.forum.android.model.PostsModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;

import java.util.List;

/**
 * 帖子详情列表适配器
 */
public class PostsDtail1ListAdapter extends BasePostsDtailListAdapter {

	/**
	 * Arguments are passed through unchanged and in the same order.
	 */
	public PostsDtail1ListAdapter(Context context, List<PostsModel> postsList,
			long boardId,String boardName,String thumbnailBaseUrl,String thumbnailUrl, Handler mHandler,
			LayoutInflater inflater, int adType,AsyncTaskLoaderImage asyncTaskLoaderImage) {
		
		super(context, postsList, boardId,boardName,thumbnailBaseUrl,thumbnailUrl,mHandler,inflater,adType,asyncTaskLoaderImage);
	}
	
	
}
