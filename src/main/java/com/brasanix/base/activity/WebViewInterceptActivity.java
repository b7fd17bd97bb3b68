/*
 * Opens one web page under a title taken from the extras. A normal page uses the URL extra as
 * given. For an activity topic, initData builds the URL from the forum's base URL, the topic id,
 * the button's type and the stored access token, replacing any URL extra, and sets the cache flag.
 * initViews then loads that URL in a WebView with JavaScript on and a progress bar that hides at
 * 100.
 */
package com.brasanix.base.activity;

import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brasanix.forum.android.service.impl.RequestHelper;

/**
 * A web page with a title bar, opened from a topic: a manage panel action (webTitle, webViewUrl)
 * or the button of an activity topic (webTitle, webType, IsActivitionTopic, topicId). An activity
 * topic has no address of its own: its page is the forum's posts/activity page for the topic and
 * the button's type. It also marks the activity topic in the cache, so the topic detail reloads
 * its first page when the user comes back to it.
 */
public class WebViewInterceptActivity extends BaseFragmentActivity {

	private String webTitle;
	private String webViewUrl;
	private String webType;
	private boolean isActivityTopic;
	private long topicId;

	private Button backBtn;
	private TextView titleText;
	private WebView webView;
	private ProgressBar progressBar;

	@Override
	protected void initData() {
		super.initData();
		webTitle = getIntent().getStringExtra(WEB_TITLE);
		webViewUrl = getIntent().getStringExtra(WEB_VIEW_URL);
		webType = getIntent().getStringExtra(WEB_TYPE);
		isActivityTopic = getIntent().getBooleanExtra(IS_ACTIVITY_TOPIC, false);
		// A missing topicId extra gives 0, which still ends up in the built URL.
		topicId = getIntent().getLongExtra(TOPIC_ID, 0);
		if (isActivityTopic) {
			// Uri.Builder encodes each value. With topicId 42 and webType "x", for example, the
			// result is the base URL followed by posts/activity?topicId=42&act=x&accessToken= and
			// the encoded token.
			webViewUrl = Uri.parse(RequestHelper.getBaseUrl(this) + "posts/activity").buildUpon()
					.appendQueryParameter("topicId", String.valueOf(topicId))
					.appendQueryParameter("act", webType)
					.appendQueryParameter("accessToken", sharedPreferencesDB.getAccessToken())
					.build().toString();
			// The flag is set as soon as the screen is created, before the page loads or anything
			// on it is done.
			application.getForumCacheData().setActivityTopic(true);
		}
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_activity_topic_web_activity"));
		backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
		titleText = (TextView) findViewById(resource.getViewId("mc_forum_title_text"));
		webView = (WebView) findViewById(resource.getViewId("mc_forum_webview"));
		progressBar = (ProgressBar) findViewById(resource.getViewId("mc_forum_web_progressbar"));

		titleText.setText(webTitle);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this page, not in another browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
		webView.loadUrl(webViewUrl);
	}

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button calls back() directly and does not walk the page history the way the
				// back key does.
				back();
			}
		});
	}

	/**
	 * Back goes back in the page's history first and leaves the screen only from its first page.
	 */
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed after the base teardown; nothing may use webView after this.
		webView.destroy();
	}
}
