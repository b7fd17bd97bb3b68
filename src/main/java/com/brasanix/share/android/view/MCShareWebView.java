/*
 * Hosts the page where a share site is bound. showWebView blanks the title and loads a url; the
 * WebViewClient shows the loading box while a page loads and copies the page title once it
 * finishes. closeWebView tears the page down and hands control back to the status pane through the
 * activity.
 */
package com.brasanix.share.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.share.android.activity.MCShareAppActivity;
import com.brasanix.share.android.activity.utils.MCShareResourceUtil;

/**
 * The right pane of the share screen: a web page where the user binds a share site, with a back
 * and a refresh button.
 */
public class MCShareWebView extends LinearLayout {

	private WebView webView;

	private TextView titleText;

	private View loadingBox;

	public MCShareWebView(Context context) {
		super(context);
		initView(context);
	}

	public MCShareWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(
				MCShareResourceUtil.getR(context, "layout", "mc_share_web_view"), this, true);
		webView = (WebView) findViewById(MCShareResourceUtil.getR(context, "id", "mcShareWebView"));
		titleText = (TextView) findViewById(MCShareResourceUtil.getR(context, "id", "mcShareWebTitle"));
		loadingBox = findViewById(MCShareResourceUtil.getR(context, "id", "mcShareWebLoadingBox"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadingBox.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingBox.setVisibility(View.GONE);
				// A page without a title leaves the title blank, since showWebView emptied it
				// before loading.
				if (view.getTitle() != null) {
					titleText.setText(view.getTitle());
				}
			}
		});

		findViewById(MCShareResourceUtil.getR(context, "id", "mcShareWebBackBtn")).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						closeWebView();
					}
				});
		findViewById(MCShareResourceUtil.getR(context, "id", "mcShareWebRefreshBtn")).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						webView.reload();
					}
				});
	}

	public WebView getWebView() {
		return webView;
	}

	/**
	 * Opens a page, for example the bind page of a site.
	 */
	public void showWebView(String url) {
		titleText.setText("");
		webView.loadUrl(url);
	}

	/**
	 * Leaves the page and slides back to the share pane, whose sites are read again since the
	 * user may have bound one.
	 */
	public void closeWebView() {
		// Stopping the load and clearing history means the next bind page cannot navigate back to
		// an earlier one. The loading box is hidden here rather than left to onPageFinished.
		webView.stopLoading();
		webView.clearHistory();
		loadingBox.setVisibility(View.GONE);
		MCShareAppActivity activity = (MCShareAppActivity) getContext();
		activity.hideBindSite();
		// Reloading lets a site just bound on this page appear as bound, and so selectable, in the
		// grid.
		activity.getMcShareStatus().loadSites();
	}
}
