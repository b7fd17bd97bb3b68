/*
 * Requests the plug-sign result in the background and reacts on the UI thread. An rs of 1 opens a
 * RegisterDialog. Any other rs shakes the given view, after a toast if an error code is present. A
 * null result does nothing.
 */
package com.brasanix.base.activity.asyncTaskLoader;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.brasanix.base.activity.utils.MCAnimationUtils;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.view.RegisterDialog;
import com.brasanix.forum.android.model.BaseModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

/**
 * 返回值为1的时候需要先注册才能签到
 */
public class PlugSignAsyncTask extends AsyncTask<Void, Void, BaseModel>{

	private Context context;

	private View view;
	
	
	public PlugSignAsyncTask(Context context, View view){
		this.context = context;
		this.view = view;
	}
	
	@Override
	protected BaseModel doInBackground(Void... params) {
		PostsService postsService = new PostsServiceImpl(context);
		// The task takes no parameters, so everything the request needs has to come from the
		// service itself.
		return postsService.getThePlugsignForResult();
	}
	
	
	
	@Override
	protected void onPostExecute(BaseModel result) {
		super.onPostExecute(result);
		if(result!=null){
			if(result.getRs()==1){
				RegisterDialog registerDialog = new RegisterDialog(context);
				registerDialog.showDialog();
			}else{
				if(!StringUtil.isEmpty(result.getErrorCode())){
    				// The error name is joined to the converted message with no separator.
    				String errorName = result.getErrorName();
    				String errorMessage = MCForumErrorUtil.convertErrorCode(context, result.getErrorCode());
					if(!StringUtil.isEmpty(errorName)){
						warnMessageByStr(errorName+errorMessage);						
					}else{
						warnMessageByStr(errorMessage);
					}
				}
				// Every rs other than 1 reaches this shake, including an rs with an empty error
				// code, which shakes the view without any toast.
				MCAnimationUtils.shakeView(view, null);
			}
		}
		
	}
	
	private void warnMessageByStr(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show(); 
	}

}
