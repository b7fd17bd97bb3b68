/*
 * Runs a third-party login for a Sina or QQ platform inside a WebView and acts on each URL the
 * page moves to. A URL containing "success.php" carries user data in its query, which is decoded
 * and parsed directly. "fail.php" shows a failure toast. A URL with an openid value starts
 * PlatformUserInfoModelAsyncTask, which asks the user service for the matching account. Registered
 * accounts are sent to AuthorizationSuccActivity, and a result code of 1 from it is passed back to
 * this screen's caller. The isPlatformUser flag lets only one lookup start per load, and
 * initData(long) clears it.
 */
package com.brasanix.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.constant.PlatFormResourceConstant;
import com.brasanix.base.activity.delegate.RegLoginFinishDelegate;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.view.MCProgressBar;
import com.brasanix.forum.android.constant.UserConstant;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.MCLogUtil;
import com.brasanix.forum.android.util.PhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.net.URL;
import java.net.URLDecoder;

/**
 * 全平台合作绑定登录 Activity
 */
public class PlatformLoginActivity extends BaseFragmentActivity implements MCConstant,UserConstant{
	private String TAG  = "PlatformLoginActivity";
	private ImageButton backBtn, refreshBtn;
	private WebView platformWebView;
	private RelativeLayout mcForumLoadingbox;
	private MCProgressBar progressBar;
	private UserInfoModel userInfoModel;
	/**
	 * Read from the intent with default 0. A value matching neither platform constant leaves the
	 * URL null.
	 */
	private long platformId;
	private String openId = "";
	private String oauthToken = "";
	/**
	 * Set once a lookup task starts. After that it blocks further tasks and makes the WebView stop
	 * or skip loading, until initData(long) resets it.
	 */
	private boolean isPlatformUser = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Static and shared by all instances. It must be set through setLoginDelegate before a
	 * success.php URL arrives, since that path calls it directly.
	 */
	private static RegLoginFinishDelegate loginDelegate;



	@Override
	protected void initData() {
		platformId = getIntent().getLongExtra("platformId", 0);
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_platform_webview"));
		backBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_back_btn"));
		refreshBtn = (ImageButton) findViewById(resource.getViewId("mc_forum_web_refresh_btn"));
		platformWebView = (WebView) findViewById(resource.getViewId("mc_forum_webview"));
		mcForumLoadingbox = (RelativeLayout) findViewById(resource
				.getViewId("mc_forum_loading_box"));
		progressBar = (MCProgressBar) findViewById(resource
				.getViewId("mc_forum_web_progressbar"));
		platformWebView.getSettings().setJavaScriptEnabled(true);
		platformWebView.requestFocus(View.FOCUS_DOWN);

		initData(platformId);
	}

	/**
	 * 加载数据
	 * 
	 * @param platformId
	 */
	public void initData(long platformId) {
		// initViews itself calls back into this method with the field's current platformId. So
		// when views are missing, the page load also starts inside that nested call.
		if (platformWebView == null) {
			initViews();
		}
		this.platformId = platformId;
		// Clearing the flag lets a refresh start a fresh account lookup.
		isPlatformUser = false;
		String url = null;
		platformWebView.clearView();
		platformWebView.clearHistory();
		String forumKey = SharedPreferencesDB.getInstance(this).getForumKey();
		String imsi = PhoneUtil.getIMSI(this);
		String imei = PhoneUtil.getIMEI(this);
		MCLogUtil.e(TAG,"platformId=" +  platformId);
		if(platformId == PlatFormResourceConstant.PLATFORM_SINA){
			url = resource.getString("mc_discuz_base_request_url") 
			+ resource.getString("mc_forum_sina_login")
			+ "?platformId=" + platformId + "&forumKey=" + forumKey + "&imsi="
			+ imsi + "&imei=" + imei + "&version=1.2.2";		
		} else if (platformId == PlatFormResourceConstant.PLATFORM_QQ) {
			// Unlike the Sina URL, the QQ parameters are appended with '&' and carry no forumKey,
			// IMSI or IMEI.
			url = resource.getString("mc_discuz_base_request_url")
			+ resource.getString("mc_forum_qq_login")
			+ "&mod=login&op=init&referer=forum.php&statfrom=login_simple&sdkVersion=1.2.2";	
		}

		fillWebViewPage(url);
	}

	
	/**
	 * Returns the text after the first '=' that follows the first occurrence of indexStr, up to
	 * the next '&' or the end. Example: "...?a=1&openid=ABC&oauth_token=XY" with "openid" gives
	 * tempStr "openid=ABC&oauth_token=XY", '=' at 6 and '&' at 10, so the result is "ABC". If
	 * indexStr is not found, the result is "".
	 */
	public String getOpenId(String url,String indexStr){
		int index = -1;
		String openId = "";
		if (url.contains(indexStr)) {
			index = url.indexOf(indexStr);
			String tempStr = url.subSequence(index, url.length()).toString();
			index = tempStr.indexOf("=");
			int indexEnd = tempStr.indexOf("&");
			if (indexEnd == -1) {
				indexEnd = tempStr.length();
			}
			openId = tempStr.substring(index + 1, indexEnd).toString().trim();
			MCLogUtil.e("getOpenId----->",  "" + indexStr);
		}
		return openId;
	}
	
	/**
	 * Decoded query of the success.php URL, passed to parseOpenplatformUserInfo.
	 */
	private String jsonStr;

	protected void fillWebViewPage(String webUrl) {
		platformWebView.setWebChromeClient(new WebChromeClient());
		platformWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.indexOf("success.php")>-1) {
					try {
						URL urls = new URL(url);
						jsonStr = urls.getQuery();
						jsonStr = URLDecoder.decode(jsonStr, "UTF-8");
					} catch (Exception e) {
						Toast.makeText(
								PlatformLoginActivity.this,
								getResources().getString(
										resource.getStringId("mc_forum_platform_bind_fail_warn")),
								Toast.LENGTH_SHORT).show();
						back();
					}
					
					userInfoModel = new UserServiceImpl(
							PlatformLoginActivity.this)
							.parseOpenplatformUserInfo(jsonStr);
					if (userInfoModel != null) {
						// In both branches the delegate's activityFinish is called and this screen
						// closes. Only registered users also open AuthorizationSuccActivity.
						if(userInfoModel.isRegister()){
							Intent intent = new Intent(PlatformLoginActivity.this,
									AuthorizationSuccActivity.class);
							intent.putExtra("userInfoModel", userInfoModel);
							intent.putExtra("platformId", platformId);
							loginDelegate.activityFinish();
							startActivity(intent);
							back();
						}else{
							loginDelegate.activityFinish();
							back();
						}
						
					} else {
						Toast.makeText(
								PlatformLoginActivity.this,
								getResources().getString(
										resource.getStringId("mc_forum_platform_bind_fail_warn")),
								Toast.LENGTH_SHORT).show();
						back();
					}
				}else if(url != null && url.indexOf("fail.php")>-1){
					Toast.makeText(
							PlatformLoginActivity.this,
							getResources().getString(resource.getStringId("mc_forum_platform_bind_fail_warn")),
							Toast.LENGTH_SHORT).show();
					back();
				}else {
					showLoading();
				}
				
				// Every URL, including success and fail ones, is scanned. Here both openid and
				// oauth_token must be non-empty, while onPageStarted requires only openid.
				String openIdStr = "openid";
				String oauthTokenStr = "oauth_token";
				openId = getOpenId(url,openIdStr);
				oauthToken = getOpenId(url,oauthTokenStr);
				MCLogUtil.e(TAG,"--->platformUserInfoModelAsyncTask---" + 
						openId+"--->"+platformId+"---->");
				if(!StringUtil.isEmpty(openId) && !StringUtil.isEmpty(oauthToken) && !isPlatformUser){
					isPlatformUser = true;
					PlatformUserInfoModelAsyncTask platformUserInfoModelAsyncTask 
					= new PlatformUserInfoModelAsyncTask();
					platformUserInfoModelAsyncTask.execute(openId,platformId,oauthToken);
				}
				// Returning true below means the WebView does not navigate by itself, so the URL
				// is loaded manually. Once a lookup has started, loadUrl(null) is called instead.
				if(!isPlatformUser){
					view.loadUrl(url);
				} else{
					view.loadUrl(null);
				}
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Also catches page loads that never pass through shouldOverrideUrlLoading, such
				// as the initial loadUrl call.
				showLoading();
				String openIdStr = "openid";
				String oauthTokenStr = "oauth_token";
				openId = getOpenId(url,openIdStr);
				oauthToken = getOpenId(url,oauthTokenStr);
				if(!StringUtil.isEmpty(openId) && !isPlatformUser){
					isPlatformUser = true;
					PlatformUserInfoModelAsyncTask platformUserInfoModelAsyncTask 
					= new PlatformUserInfoModelAsyncTask();
					platformUserInfoModelAsyncTask.execute(openId,platformId,oauthToken);
				}
				if(isPlatformUser){
					view.stopLoading();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideLoading();
				// Hides the bar that showLoading makes visible.
				progressBar.setVisibility(View.INVISIBLE);
			}

		});
		MCLogUtil.e("test", "webUrl==" + webUrl);
		platformWebView.loadUrl(webUrl);
	}

	protected void showLoading() {
		mcForumLoadingbox.setVisibility(View.VISIBLE);
		progressBar.show();
	}

	protected void hideLoading() {
		mcForumLoadingbox.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				back();
			}
		});
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reloads the start page and resets isPlatformUser, so a new lookup can begin.
				initData(platformId);
			}
		});
	}

	public static RegLoginFinishDelegate getLoginDelegate() {
		return loginDelegate;
	}

	public static void setLoginDelegate(RegLoginFinishDelegate loginDelegate) {
		PlatformLoginActivity.loginDelegate = loginDelegate;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 is the AuthorizationSuccActivity launch in onPostExecute. Any result,
		// forwarded or not, closes this screen.
		if (requestCode == 2 && resultCode == 1) {
			setResult(1);
		}
		finish();
	}
	
	

	/**
	 * execute must receive openId, platformId and oauthToken in that order. doInBackground casts
	 * them to String, Long and String, and the long platformId is autoboxed to Long.
	 */
	class PlatformUserInfoModelAsyncTask extends AsyncTask<Object, Void, UserInfoModel> {
		String openId;
		long paltformId = 0;
		String oauthToken;
		

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("mc_forum_authorization_login", this);

		}

		@Override
		protected UserInfoModel doInBackground(Object... params) {
			openId = (String) params[0];
			paltformId = (Long) params[1];
			oauthToken = (String) params[2];
			UserService userService = new UserServiceImpl(PlatformLoginActivity.this);
			UserInfoModel platFormLoginUserInfoModel = userService
					.parseOpenplatformUserInfoModel(openId, paltformId, oauthToken);
			return platFormLoginUserInfoModel;
		}

		@Override
		protected void onPostExecute(UserInfoModel userInfoModel) {
			super.onPostExecute(userInfoModel);
			hideProgressDialog();
			// A null model shows a warning and an error code shows a toast; in both cases the
			// screen stays open. A registered user opens AuthorizationSuccActivity for result 2.
			// Any other user sets result 1 and closes.
			if (userInfoModel != null) {
				if (!StringUtil.isEmpty(userInfoModel.getErrorCode())) {
					Toast.makeText(PlatformLoginActivity.this,
							MCForumErrorUtil.convertErrorCode(PlatformLoginActivity.this,
											userInfoModel.getErrorCode()), Toast.LENGTH_SHORT)
							.show();
				} else {
					MCLogUtil.e(TAG + "---->onPostExecute=", userInfoModel.isRegister()+
								"---->"+userInfoModel.getOpenId());
					if(userInfoModel.isRegister() ){
					Toast.makeText(PlatformLoginActivity.this, 
							resource.getString("mc_forum_user_authorization_and_register_warn"), Toast.LENGTH_LONG).show();
					Intent intent = new Intent(
							PlatformLoginActivity.this,
							AuthorizationSuccActivity.class);
					intent.putExtra("userInfoModel", userInfoModel);
					startActivityForResult(intent, 2);
					}else{
						setResult(1);
						finish();
					}
					
				}
			} else {
				warnMessageByStr(resource.getString("mc_forum_user_authorization_fail"));
			}
		}
	}

}
