/*
 * Fetches a long picture through PostsService on a background thread and routes the result to an
 * optional TaskExecuteDelegate. There are three outcomes: an error code shows a toast and calls
 * executeFail, a clean result passes getPathOrContent to executeSuccess, and a null result calls
 * executeFail, or shows a toast only when no delegate is set.
 */
package com.brasanix.base.activity.asyncTaskLoader;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brasanix.base.activity.delegate.TaskExecuteDelegate;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

/**
 * 获取长图
 */
public class LongPicAsynTask extends AsyncTask<String, Void, BaseModel>{
	
	private TaskExecuteDelegate taskExecuteDelegate;
	
	private Context context;
	
	public LongPicAsynTask(Context context){
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected BaseModel doInBackground(String... params) {
		PostsService postsService = new PostsServiceImpl(context);
		// execute must receive at least two strings, or this line throws
		// ArrayIndexOutOfBoundsException.
		return postsService.getLongPic(params[0], params[1]);
	}
	
	@Override
	protected void onPostExecute(BaseModel result) {
		super.onPostExecute(result);
		if(result != null){
			if(!StringUtil.isEmpty(result.getErrorCode())){
				// This error toast is shown whether or not a delegate is set.
				Toast.makeText(context, MCForumErrorUtil.convertErrorCode(context, result.getErrorCode()), Toast.LENGTH_SHORT).show();
				if(taskExecuteDelegate != null){
					taskExecuteDelegate.executeFail();
				}
			}else{
				if(taskExecuteDelegate != null){
					taskExecuteDelegate.executeSuccess(result.getPathOrContent());
				}
			}
		}else{
			if(taskExecuteDelegate != null){
				taskExecuteDelegate.executeFail();
			}else{
				// The generic failure toast appears only without a delegate, leaving the message
				// to the delegate otherwise.
				Toast.makeText(context, MCResource.getInstance(context).getString("mc_forum_error_gain_picture_fail"), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public TaskExecuteDelegate getTaskExecuteDelegate() {
		return taskExecuteDelegate;
	}

	/**
	 * Set this before execute so the delegate is in place when onPostExecute reads it.
	 */
	public void setTaskExecuteDelegate(TaskExecuteDelegate taskExecuteDelegate) {
		this.taskExecuteDelegate = taskExecuteDelegate;
	}

}
