/*
 * Shows one web page from the URL extra, with JavaScript on and a progress bar that is visible
 * while loading and gone at 100. Navigation stays inside the WebView. The back key and the bar's
 * back button both walk the page history, but only the back key leaves the screen from the first
 * page.
 */
package com.brasanix.base.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

/**
 * A web page inside the forum: the address comes in the webViewUrl extra. The bar under the page
 * goes back in the page's history, reloads it and closes the screen.
 */
public class WebViewActivity extends BaseFragmentActivity {

	private String webViewUrl;
	private WebView webView;
	private ProgressBar progressBar;
	private Button backBtn;
	private Button refreshBtn;
	private Button closeBtn;

	@Override
	protected void initData() {
		super.initData();
		// WEB_VIEW_URL is the extra key declared by the base class.
		webViewUrl = getIntent().getStringExtra(WEB_VIEW_URL);
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_webview_activity"));
		webView = (WebView) findViewById(resource.getViewId("mc_forum_webview_browser"));
		progressBar = (ProgressBar) findViewById(resource.getViewId("mc_forum_webview_progressbar"));
		backBtn = (Button) findViewById(resource.getViewId("mc_forum_webview_back_btn"));
		refreshBtn = (Button) findViewById(resource.getViewId("mc_forum_webview_refresh_btn"));
		closeBtn = (Button) findViewById(resource.getViewId("mc_forum_webview_close_btn"));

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
				// Every progress step both sets and toggles the bar, so a reload after a finished
				// page makes the bar visible again.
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
				// On the first page this button does nothing; the close button or the back key
				// leaves the screen.
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the page currently shown, not the URL the screen opened with.
				webView.reload();
			}
		});
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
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
		// The WebView is destroyed after the base teardown, which stops its loading and frees it;
		// nothing may use webView after this.
		webView.destroy();
	}
}
