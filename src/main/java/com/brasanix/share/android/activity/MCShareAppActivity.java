/*
 * Hosts the share screen: onCreate loads the layout, reads share parameters from the launching
 * intent, and falls back to the app's manifest meta-data for the SMS URL and app key. initWidgets
 * then sizes a two-pane box and passes every value to the status view. mState records which pane
 * is showing, and showBindSite and hideBindSite switch it. The back key reads mState to step back
 * in the web view, close it, or finish. On destroy, a background thread releases cached site
 * images and asks the sync service to add or update the site for the app key.
 */
package com.brasanix.share.android.activity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.brasanix.android.model.MCShareSiteModel;
import com.brasanix.android.service.MCShareSyncSiteService;
import com.brasanix.android.service.impl.MCShareSyncSiteServiceImpl;
import com.brasanix.android.utils.MCSharePhoneUtil;
import com.brasanix.share.android.activity.utils.MCBitmapImageCache;
import com.brasanix.share.android.activity.utils.MCShareResourceUtil;
import com.brasanix.share.android.view.MCShareStatusView;
import com.brasanix.share.android.view.MCShareWebView;
import com.brasanix.share.android.widget.MCShareLinearLayout;

import java.util.ArrayList;

public class MCShareAppActivity extends MCShareBaseActivity  {
	/**
	 * Also serves as the key for MCBitmapImageCache.getInstance, so every caller that passes this
	 * tag shares one cache instance.
	 */
	public static String TAG = "MCShareApp";
	/**
	 * Bound to the looper of the thread that constructs the activity, normally the main thread, so
	 * runnables posted by the base class run there.
	 */
	private Handler mHandler = new Handler();
	private MCShareStatusView mcShareStatus;
	private MCShareWebView mcShareWeb;
	private MCShareLinearLayout mcShareBox;

	private String shareType;
	
	private String sharePic;
	private String shareUrl;
	private String smsUrl;

	private String linkUrl;
	private String shareAppContent;
	private String downloadUrl;
    private String shareImageFilePath;
	
	private String appKey;
	private String lan;
	private String cty;
	
	private int screenWidth = 0;
	
	//控制当前屏幕所处的状态, 分别属于分享渠道选择， 绑定平台
	private int SHOW_SHARE_STAUTS = 0;
	private int SHOW_BIND_WEB = 1;
	/**
	 * Starts on the status pane; only showBindSite and hideBindSite change it, and onKeyDown reads
	 * it.
	 */
	private int mState = SHOW_SHARE_STAUTS;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(MCShareResourceUtil.getR(this, "layout", "mc_share_share_status"));
        // Runs after setContentView because findViewById needs the inflated layout.
        initProgressBox();
        
		// If the lookup fails, ai and bundle stay null and both meta-data fallbacks below are
		// skipped.
		ApplicationInfo ai = null;
		try {
			ai = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Bundle bundle = null;
		if (ai != null) {
				bundle = ai.metaData;
		}
		

        // Each missing extra becomes "", so these fields reach initData without nulls;
        // shareImageFilePath is also trimmed.
        shareType = (getIntent().getStringExtra("shareType") == null) ? "" : getIntent().getStringExtra("shareType");
        shareAppContent = (getIntent().getStringExtra("shareContent")== null) ? "" : getIntent().getStringExtra("shareContent");
        sharePic= (getIntent().getStringExtra("sharePic") == null) ? "" : getIntent().getStringExtra("sharePic");
        shareUrl = (getIntent().getStringExtra("shareUrl") == null) ? "" : getIntent().getStringExtra("shareUrl");
        smsUrl = (getIntent().getStringExtra("smsUrl") == null) ? "" : getIntent().getStringExtra("smsUrl");
        linkUrl = (getIntent().getStringExtra("linkUrl") == null) ? "" : getIntent().getStringExtra("linkUrl");
        downloadUrl= (getIntent().getStringExtra("downloadUrl") == null) ? "" : getIntent().getStringExtra("downloadUrl");
        shareImageFilePath= (getIntent().getStringExtra("shareImageFilePath") == null) ? "" : getIntent().getStringExtra("shareImageFilePath").trim();

		// Bundle.getString returns null for a missing key, so smsUrl can end up null here; an
		// exception resets it to "".
		if((smsUrl == null || smsUrl.equals("")) && bundle != null){
			try {
				smsUrl = ai.metaData.getString("mc_share_sms_mail_url");
			}catch (Exception e) {
				smsUrl= "";
			}
		}
		
		// A non-empty intent extra wins, then meta-data; with neither, appKey stays null.
		String appKeyIn = getIntent().getStringExtra("appKey");
		if(appKeyIn != null && !"".equals(appKeyIn)) {
			appKey = appKeyIn;
		} else if(bundle != null){
			appKey = ai.metaData.getString("mc_share_app_key");
		} 
		
		// For example "zh" and "CN"; both go to the status view and to the sync service on
		// destroy.
		lan = getResources().getConfiguration().locale.getLanguage();
		cty = getResources().getConfiguration().locale.getCountry();
		
		// Called last because it reads every field set above.
		initWidgets();
	}
	
	private void initWidgets() {
		// Example: a display width of 720 gives a box of 1440 and panes of 720 each, so the box
		// holds both panes at full screen width.
		screenWidth = MCSharePhoneUtil.getDisplayWidth(this);
		
		mcShareBox = (MCShareLinearLayout) findViewById(MCShareResourceUtil.getR(this, "id", "mcShareBox"));
		mcShareBox.getLayoutParams().width = screenWidth * 2;

		
		mcShareStatus = (MCShareStatusView) findViewById(MCShareResourceUtil.getR(this, "id", "mcShareStatus"));
		mcShareWeb = (MCShareWebView) findViewById(MCShareResourceUtil.getR(this, "id", "mcShareWeb"));
		
		
		mcShareStatus.getLayoutParams().width = screenWidth;
		mcShareWeb.getLayoutParams().width = screenWidth;
		
		// All arguments are positional strings, so their order must match initData's parameters
		// exactly.
		mcShareStatus.initData(appKey, lan, cty,shareUrl, smsUrl, linkUrl, downloadUrl, shareAppContent, sharePic,shareImageFilePath,shareType);
	}
	@Override
	public Handler getCurrentHandler() {
		return mHandler;
	}

	public MCShareStatusView getMcShareStatus() {
		return mcShareStatus;
	}

	public void setMcShareStatus(MCShareStatusView mcShareStatus) {
		this.mcShareStatus = mcShareStatus;
	}

	public String getAppKey() {
		return appKey;
	}

	public void showBindSite() {
		// The state is set before scrolling, so a back press during the scroll is already handled
		// as the web pane.
		mState = SHOW_BIND_WEB;
		mcShareBox.scrollerToRight();
	}
	
	public void hideBindSite() {
		mState = SHOW_SHARE_STAUTS;
		mcShareBox.scrollerToLeft();
	}

	public MCShareWebView getMcShareWeb() {
		return mcShareWeb;
	}

	public void setMcShareWeb(MCShareWebView mcShareWeb) {
		this.mcShareWeb = mcShareWeb;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, not auto-repeats; every other key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(mState == SHOW_BIND_WEB) {
				// On the web pane the key goes back in page history, or closes the web view if
				// there is none; it is consumed either way.
				if (mcShareWeb.getWebView() != null && mcShareWeb.getWebView().canGoBack()) {
					mcShareWeb.getWebView().goBack();
				}  else {
					mcShareWeb.closeWebView();
				}
				return true;
			}  else {
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
		
	protected void onDestroy() {
		super.onDestroy();
		// The work runs on a new thread after super.onDestroy. The order is: collect site image
		// URLs, evict them from the cache, recycle the status view's bitmaps, then sync the site.
		new Thread(new Runnable() {
			public void run() {
				ArrayList<String> urls = new ArrayList<String>();
				
				if(mcShareStatus.getSites() != null) {
					for(int i=0, j = mcShareStatus.getSites().size(); i<j; i++) {
						urls.add(((MCShareSiteModel) mcShareStatus.getSites().get(i)).getSiteImage());
					}
				}
				
				MCBitmapImageCache.getInstance(MCShareAppActivity.this.getApplicationContext(), TAG).clearBitmap(urls);
				
				mcShareStatus.recycleBitmap();
				
				MCShareSyncSiteService syncSiteService = new MCShareSyncSiteServiceImpl(MCShareAppActivity.this);
				// The sync target domain comes from the string resource mc_share_domain_url,
				// looked up by name.
				syncSiteService.addOrUpdateSite(appKey, getResources().getString(MCShareResourceUtil.getR(MCShareAppActivity.this, "string", "mc_share_domain_url")), lan, cty);
			}
			
		}).start();
	}
}
