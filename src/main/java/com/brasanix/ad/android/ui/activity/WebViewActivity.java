/*
 * Shows an ad's landing page full screen in a WebView. onCreate reads the AdIntentModel from the
 * intent and finds its views by name through MCResource. It then wires the clients and the back,
 * refresh and close buttons, and only after that loads the url, so the progress callback is in
 * place for the first load. The back key and the back button share the same history check, and
 * onDestroy releases the WebView.
 */
package com.brasanix.ad.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.brasanix.ad.android.model.AdIntentModel;
import com.brasanix.base.activity.utils.MCResource;

/**
 * The page an ad leads to, opened with the adModel extra (an AdIntentModel): its url is loaded.
 * The bar under the page goes back in the page's history, reloads it and closes the screen.
 */
public class WebViewActivity extends Activity {

    private MCResource resource;
    private AdIntentModel adIntentModel;
    private WebView webView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        resource = MCResource.getInstance(this);
        // The key must match the one MultiTypeView.openAd uses when it puts the extra.
        adIntentModel = (AdIntentModel) getIntent().getSerializableExtra("adModel");

        setContentView(resource.getLayoutId("mc_ad_web_view"));
        webView = (WebView) findViewById(resource.getViewId("web_view"));
        progressBar = (ProgressBar) findViewById(resource.getViewId("progress_bar"));
        Button backBtn = (Button) findViewById(resource.getViewId("back_btn"));
        Button refreshBtn = (Button) findViewById(resource.getViewId("refresh_btn"));
        Button closeBtn = (Button) findViewById(resource.getViewId("close_btn"));

        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this page, not in another browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true tells the WebView the load was handled here, since loadUrl has
                // already started it in this same view.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides once loading reaches 100 and shows again when a new load reports
                // less, for example after a refresh or a followed link.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the first page this button does nothing, unlike the system back key, which
                // then leaves the screen.
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView.loadUrl(adIntentModel.getUrl());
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
        // Frees the WebView's resources once the activity is torn down; the view is not used after
        // this point.
        webView.destroy();
    }
}
