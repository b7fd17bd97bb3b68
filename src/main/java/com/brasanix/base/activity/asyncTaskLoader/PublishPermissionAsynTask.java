/*
 * Asks the server for publish permission on the board given at construction and hands the outcome
 * to an optional TaskExecuteDelegate. On an error code it shows a toast and calls executeFail, on
 * success it passes the whole UserInfoPermModel to executeSuccess, and on a null result it calls
 * executeFail, or shows a toast when no delegate is set.
 */
package com.brasanix.base.activity.asyncTaskLoader;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brasanix.base.activity.delegate.TaskExecuteDelegate;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.forum.android.model.UserInfoPermModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.util.StringUtil;

/**
 * 获取发布权限
 */
public class PublishPermissionAsynTask extends AsyncTask<String, Void, UserInfoPermModel>{
	
	private TaskExecuteDelegate taskExecuteDelegate;
	private long boardId;
	
	private Context context;
	
	public PublishPermissionAsynTask(Context context, long boardId){
		this.boardId = boardId;
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected UserInfoPermModel doInBackground(String... params) {
		PostsService postsService = new PostsServiceImpl(context);
		// The varargs passed to execute are ignored, because the board id comes from the
		// constructor.
		return postsService.getPublishPermission(boardId);
	}
	
	@Override
	protected void onPostExecute(UserInfoPermModel result) {
		super.onPostExecute(result);
		if(result != null){
			if(!StringUtil.isEmpty(result.getErrorCode())){
				// Shown even when a delegate will also receive executeFail.
				Toast.makeText(context, MCForumErrorUtil.convertErrorCode(context, result.getErrorCode()), Toast.LENGTH_SHORT).show();
				if(taskExecuteDelegate != null){
					taskExecuteDelegate.executeFail();
				}
			}else{
				if(taskExecuteDelegate != null){
					// The whole model is passed, unlike the long-picture task, which passes only a
					// string.
					taskExecuteDelegate.executeSuccess(result);
				}
			}
		}else{
			if(taskExecuteDelegate != null){
				taskExecuteDelegate.executeFail();
			}else{
				// This fallback message appears only when no delegate is set to handle the
				// failure.
				Toast.makeText(context, MCResource.getInstance(context).getString("mc_forum_publish_permission"), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public TaskExecuteDelegate getTaskExecuteDelegate() {
		return taskExecuteDelegate;
	}

	public void setTaskExecuteDelegate(TaskExecuteDelegate taskExecuteDelegate) {
		this.taskExecuteDelegate = taskExecuteDelegate;
	}

}
