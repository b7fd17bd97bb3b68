/*
 * Runs the forum's startup load on a background AsyncTask each time init is called, then notifies
 * a listener. One shared instance keeps the context, the listener and the loaded models in fields
 * that the task's three phases read and write. onPreExecute sets up preferences and the ad manager
 * on the UI thread. doInBackground fetches config, modules, pay state and settings through the
 * services. onPostExecute stores the settings, registers the WeChat app key and calls the
 * listener.
 */
package com.brasanix.base.activity.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.brasanix.ad.android.ui.widget.manager.AdManager;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ConfigModel;
import com.brasanix.forum.android.model.SettingModel;
import com.brasanix.forum.android.service.ConfigService;
import com.brasanix.forum.android.service.HeartMsgService;
import com.brasanix.forum.android.service.PayStateService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.ConfigServiceImpl;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;
import com.brasanix.forum.android.service.impl.PayStateServiceImpl;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.StringUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ForumInitializeHelper {

	private Context context;
	
	private SharedPreferencesDB sharedDB;
	
	private ConfigModel configModel;
	
	private ForumApplication application;
	
	private ForumInitializeListener forumInitializeListener;
	
	/**
	 * Set on every run in the background phase, possibly to null. onPostExecute reads it and skips
	 * storing the settings when it is null.
	 */
	private SettingModel getSettingModel;
	
	private static final ForumInitializeHelper mcFroumInitializeHelper = new ForumInitializeHelper();
	
	private ForumInitializeHelper() {
		
	}
	
	public static ForumInitializeHelper getInstance() {
		return mcFroumInitializeHelper;
	}
	
	/**
	 * Each call starts a new task, and AsyncTask must be executed from the main thread. These
	 * fields are shared, so a second call before an earlier task finishes replaces the context and
	 * listener that the earlier task will also use.
	 */
	public void init(Context context, ForumInitializeListener forumInitializeListener) {
		this.context = context;
		application = ForumApplication.getInstance();
		this.forumInitializeListener = forumInitializeListener;
		LoadDataAsyncTask loadDataAsyncTask = new LoadDataAsyncTask();
		loadDataAsyncTask.execute();
	}
	
	private class LoadDataAsyncTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sharedDB = SharedPreferencesDB.getInstance(context);
			
			
			// The ad manager is set up on the UI thread before any network work. The channel id is
			// turned into a string by concatenating it with an empty string.
			AdManager.getInstance().init(context, sharedDB.getForumKey(),
                    sharedDB.getChannelId()+"", sharedDB.getUserId());
		}

		@Override
		protected String doInBackground(Void... params) {
			ConfigService configService = new ConfigServiceImpl(context);
			configModel = configService.getConfigModel();
			// A null config is replaced by an empty ConfigModel, so saveConfigModel always
			// receives an object. The module list is fetched from the network only when the config
			// reports a portal.
			if(configModel != null) {
	            if(configModel.isHasPortal()){
	            	PostsServiceImpl postsService = new PostsServiceImpl(context);
	            	postsService.getModuleListByNet();
	            }
	        }else {
	            configModel = new ConfigModel();
	        }
			application.saveConfigModel(configModel);
			
			PayStateService payStateService = new PayStateServiceImpl(context);
			HeartMsgService util = new HeartMsgServiceImpl(context);
			payStateService.controll(SharedPreferencesDB.getInstance(context).getForumKey());
			getSettingModel = util.getPlatFormShowTag();
			
			UserService userService = new UserServiceImpl(context);
			// Per-user settings are fetched and cached on the application's forum cache only for a
			// logged-in user; otherwise the cache is not touched.
			if (userService.isLogin()) {
				PostsServiceImpl postsService = new PostsServiceImpl(context);
				SettingModel settingModel = postsService.getSettingModel("0");
				application.getForumCacheData().setSettingModel(settingModel);
			}
			
			// The result is always null, so the listener receives null.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(getSettingModel != null) {
				sharedDB.setConfigOfPowerModel(getSettingModel);
				sharedDB.setStartTime(getSettingModel.getStartTime());
				MCLogUtil.e("settting", "serverTime-->" + sharedDB.getStartTime());
				
			}
			// Registers with WeChat only when a WeChat app key is stored; an empty or missing key
			// skips registration.
			if(!StringUtil.isEmpty(SharedPreferencesDB.getInstance(context).
	        		getWeiXinAppKey())){
	        IWXAPI api = WXAPIFactory.createWXAPI(context, 
	        		SharedPreferencesDB.getInstance(context).getWeiXinAppKey());
	        api.registerApp(SharedPreferencesDB.getInstance(context).getWeiXinAppKey());
	    	}
			
			// The listener runs last, so code in the callback runs after the config and the
			// settings have been stored.
			if (forumInitializeListener != null) {
				forumInitializeListener.onPostExecute(result);
			}
		}
	}
	
	public interface ForumInitializeListener {
		
		public void onPostExecute(String result);
	}
}
