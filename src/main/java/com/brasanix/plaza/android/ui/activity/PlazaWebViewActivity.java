/*
 * Shows an in-app browser page for a URL passed in the launching Intent, with its toolbar at
 * either the top or the bottom of the screen. initData reads the URL and the toolbar position.
 * initViews then binds the buttons of the chosen toolbar, configures the WebView and starts
 * loading. initWidgetActions wires those same button fields, so the three depend on running in
 * that order. Phone links and downloads are handed to other apps, back navigation walks the page
 * history before leaving, and onDestroy releases the WebView.
 */
package com.brasanix.plaza.android.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brasanix.forum.android.util.MCLibIOUtil;
import com.brasanix.plaza.android.ui.activity.constant.PlazaConstant;
import com.brasanix.plaza.android.utils.MCTouchUtil;

public class PlazaWebViewActivity extends BaseFragmentActivity implements PlazaConstant{

    private RelativeLayout topBox;
    private RelativeLayout bottomBox;
    
    /**
     * These three fields are bound to whichever toolbar isTop selects, so one set of listeners
     * serves both layouts.
     */
    private Button webviewBackBtn;
    private Button webviewRefreshBtn;
    private Button webviewCloseBtn;
    private ProgressBar webviewProgressbar;
    
    
    private WebView webviewBrowser;
    
    /**
     * Filled from the "web_view_url" extra; a null value means there is nothing to show, and
     * initData closes the activity.
     */
    private String webUrl;
    /**
     * True selects the top toolbar; an absent extra falls back to false, which selects the bottom
     * toolbar.
     */
    private boolean isTop = false;
    
    @Override
    protected void initData() {
        Intent intent = getIntent();
        webUrl = intent.getStringExtra("web_view_url");
        isTop = intent.getBooleanExtra("web_view_is_top", false);
        // Without a URL, a warning is shown and the activity finishes with a fade-out instead of
        // opening an empty page.
        if(webUrl == null){
            warById("mc_forum_webview_url_error");
            finish();
            overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    @Override
    protected void initViews() {
        // This must come before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(adResource.getLayoutId("mc_plaza_web_view"));
        topBox = (RelativeLayout) findViewById(adResource.getViewId("top_layout"));
        bottomBox = (RelativeLayout) findViewById(adResource.getViewId("bottom_layout"));
        webviewProgressbar = (ProgressBar) findViewById(adResource.getViewId("progress_bar"));
        
        // Reads the isTop value that initData stored, so initData has to run first or the bottom
        // toolbar is always used.
        if(isTop) {
            topBox.setVisibility(View.VISIBLE);
            bottomBox.setVisibility(View.GONE);
            
            webviewRefreshBtn = (Button) findViewById(adResource.getViewId("top_refresh_btn"));
            webviewCloseBtn = (Button) findViewById(adResource.getViewId("top_close_btn"));
            webviewBackBtn = (Button) findViewById(adResource.getViewId("top_back_btn"));
            
        } else {
            topBox.setVisibility(View.GONE);
            bottomBox.setVisibility(View.VISIBLE);
            
            webviewRefreshBtn = (Button) findViewById(adResource.getViewId("bottom_refresh_btn"));
            webviewCloseBtn = (Button) findViewById(adResource.getViewId("bottom_close_btn"));
            webviewBackBtn = (Button) findViewById(adResource.getViewId("bottom_back_btn"));
            // The bottom layout hides its back button, so page history there is only reachable
            // through the hardware back key handled in onKeyDown.
            webviewBackBtn.setVisibility(View.GONE);
        }
        
        MCTouchUtil.createTouchDelegate(webviewRefreshBtn, 5);
        MCTouchUtil.createTouchDelegate(webviewCloseBtn, 5);
        MCTouchUtil.createTouchDelegate(webviewBackBtn, 5);
        
        webviewBrowser = (WebView) findViewById(adResource.getViewId("web_view"));
        webviewBrowser.getSettings().setPluginsEnabled(true);
        webviewBrowser.getSettings().setSaveFormData(true);
        webviewBrowser.getSettings().setJavaScriptEnabled(true);
        
        webviewBrowser.getSettings().setDomStorageEnabled(true);
        webviewBrowser.getSettings().setDatabaseEnabled(true);
        // The web database directory is the app cache path with "web" appended; the geolocation
        // database below reuses the same directory.
        String databasePath = MCLibIOUtil.getCachePath(getApplicationContext()) + "web";
        webviewBrowser.getSettings().setDatabasePath(databasePath);

        webviewBrowser.getSettings().setGeolocationEnabled(true);
        webviewBrowser.getSettings().setGeolocationDatabasePath(databasePath);
        webviewBrowser.getSettings().setDomStorageEnabled(true);
        webviewBrowser.setDrawingCacheEnabled(true);
        webviewBrowser.getSettings().setAppCacheEnabled(true);
        // LOAD_DEFAULT serves cached resources while they are valid and goes to the network
        // otherwise.
        webviewBrowser.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        
        webviewBrowser.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webviewBrowser.setFocusable(true);
        webviewBrowser.setFocusableInTouchMode(true);
        // Taking focus in touch mode lets form fields on the page receive keyboard input without
        // an extra tap on the WebView.
        webviewBrowser.requestFocusFromTouch();
        webviewBrowser.requestFocus();
        webviewBrowser.getSettings().setSupportZoom(true);
        webviewBrowser.getSettings().setBuiltInZoomControls(true);

        // The "local_obj" bridge is registered only when SDK_INT is 17 or higher.
        if (Build.VERSION.SDK_INT >= 17) {
            webviewBrowser.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        }

        webviewBrowser.setWebViewClient(new MyWebViewClient());

        webviewBrowser.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // A value of 100 means the load has finished, so the bar is hidden; any lower
                // value shows it. For example, 40 shows a bar 40% filled against ProgressBar's
                // default maximum of 100.
                if (progress == 100) {
                    webviewProgressbar.setVisibility(View.GONE);
                } else {
                    webviewProgressbar.setVisibility(View.VISIBLE);
                }
                webviewProgressbar.setProgress(progress);
            }
        });
        
        webviewBrowser.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype, long contentLength) {
                // Every download the page triggers goes to downApk, whatever its mime type or
                // length.
                downApk(url);
            }
        });
        
        
        webviewBrowser.loadUrl(webUrl);
    }

    @Override
    protected void initWidgetActions() {
 
        webviewBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no history this does nothing; unlike the hardware back key, it never closes
                // the activity.
                if (webviewBrowser != null && webviewBrowser.canGoBack()) {
                    webviewBrowser.goBack();
                }
            }
        });
        
        webviewCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before finishing, the client is swapped for one that neither intercepts URLs nor
                // reacts to page starts. Loads still in flight after closing therefore no longer
                // reach MyWebViewClient's tel: handling.
                webviewBrowser.setWebViewClient(new WebViewClient(){
                    
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        
                    }
                    
                    
                });
                finish();
                overridePendingTransition(0, android.R.anim.fade_out);
            }
        });
        
        webviewRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webviewBrowser.reload();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fades in on entry, matching the fade-out used by every exit path.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    

    // Opens the download URL in the stock browser, falling back to any app that can view it.
    private void downApk(String downurl) {
        try {
            Intent intent = new Intent();    
            intent.setAction("android.intent.action.VIEW"); 
            Uri content_url = Uri.parse(downurl); 
            intent.setData(content_url); 
            // Naming the stock browser's activity throws on devices that lack it. The catch then
            // retries with a plain VIEW intent that any capable app can answer.
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");  
            startActivity(intent);
        } catch (Exception ex) {
          try {
            Intent intent = new Intent();    
            intent.setAction("android.intent.action.VIEW"); 
            Uri content_url = Uri.parse(downurl); 
            intent.setData(content_url); 
            startActivity(intent);
          } catch (Exception e) {
                      
          }
        } 
    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Checking for a repeat count of 0 means only the first event of a held key acts. With
        // history, the key goes back a page and is consumed; otherwise the activity finishes and
        // the event still reaches super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (webviewBrowser != null && webviewBrowser.canGoBack()) {
                webviewBrowser.goBack();
                return true;
            }else{
                finish();
                overridePendingTransition(0, android.R.anim.fade_out);
            }
        }
        return super.onKeyDown(keyCode, event);  
    }  
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling begins finishing, loading is stopped and the client is
        // replaced, just as the close button does.
        webviewBrowser.stopLoading();
        webviewBrowser.setWebViewClient(new WebViewClient(){
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                
            }
            
            
        });
    }
    
    final class InJavaScriptLocalObj {
        public void showSource(String html) {
        }
    }

    final class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links are opened through an ACTION_VIEW intent, which lets a dialer app take
            // them. The method returns true so the WebView never tries to load them itself, even
            // when no app handles the intent.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                }
            } else {
                // Every other scheme gets the default behaviour, under which the WebView loads the
                // URL in place.
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
           super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // The teardown steps run in a fixed order: hide, stop loading, clear, free memory, and
        // destroy last, because the WebView must not be touched after destroy.
        webviewBrowser.setVisibility(View.GONE);
        webviewBrowser.stopLoading();
        webviewBrowser.clearView();
        webviewBrowser.freeMemory();
        webviewBrowser.destroy();
    }
    
    
}
