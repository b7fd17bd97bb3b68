package com.brasanix.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

/**
 * 论坛简介页面
 * 
 */
public class AboutActivity extends BaseFragmentActivity {

	private Button backBtn;

	private TextView descText;
	private TextView emailText;
	private TextView qqText;
	private TextView telText;
	private TextView websiteText;
	private TextView weiboQQ,weiboSina;
	private LinearLayout descLayout;
    private TextView sweepText;
    private ImageView sweepImg;
	/**
	 * Divider images paired with the entries: line1 description, line2 email, line3 website, line4
	 * QQ, line5 phone, line6 QQ weibo; line7 is hidden by either the Sina weibo entry or the sweep
	 * entry.
	 */
	private ImageView line1,line2,line3,line4,line5,line6,line7;
	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		// Every view is looked up by resource name, so an id missing from the layout leaves its
		// field null and the later setText or visibility call throws.
		setContentView(resource.getLayoutId("mc_forum_about_activity"));
		backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
		descLayout=(LinearLayout) findViewById(resource.getViewId("mc_forum_desc_layout"));
		descText = (TextView) findViewById(resource
				.getViewId("mc_forum_desc_text"));
		emailText = (TextView) findViewById(resource
				.getViewId("mc_forum_about_email_text"));
		qqText = (TextView) findViewById(resource
				.getViewId("mc_forum_aboout_qq_text"));
		telText = (TextView) findViewById(resource
				.getViewId("mc_forum_about_tel_text"));
		websiteText = (TextView) findViewById(resource
				.getViewId("mc_forum_about_web_text"));
		weiboSina=(TextView)findViewById(resource.getViewId("mc_forum_about_weibo_sina_text"));
		weiboQQ=(TextView)findViewById(resource.getViewId("mc_forum_about_webo_qq_text"));
		line1=(ImageView)findViewById(resource.getViewId("mc_forum_line1"));
		line2=(ImageView)findViewById(resource.getViewId("mc_forum_line2"));
		line3=(ImageView)findViewById(resource.getViewId("mc_forum_line3"));
		line4=(ImageView)findViewById(resource.getViewId("mc_forum_line4"));
		line5=(ImageView)findViewById(resource.getViewId("mc_forum_line5"));
		line6=(ImageView)findViewById(resource.getViewId("mc_forum_line6"));
        sweepImg=(ImageView)findViewById(resource.getViewId("mc_forum_sweep_pic"));
		line7=(ImageView)findViewById(resource.getViewId("mc_forum_line7"));
        sweepText=(TextView)findViewById(resource.getViewId("mc_forum_sweep_text"));
		// Called last because it writes to every view bound above.
		updateView();
	}

	/**
	 * Each entry is hidden together with its divider when its resource is blank after trim; for
	 * example, an email string of only spaces hides emailText and line2. The two weibo views get
	 * only their visibility from resources here, not their text.
	 */
	public void updateView() {
		descText.setText(resource.getString("mc_froum_about_desc"));
		emailText.setText(resource.getString("mc_froum_about_email"));
		qqText.setText(resource.getString("mc_froum_about_qq"));
		telText.setText(resource.getString("mc_froum_about_tel"));
		websiteText.setText(resource.getString("mc_froum_about_web"));
		if(StringUtil.isEmpty(resource.getString("mc_froum_about_desc").trim())){
			descLayout.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
		}
		if(StringUtil.isEmpty(resource.getString("mc_froum_about_email").trim())){
			emailText.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
		}
		if(StringUtil.isEmpty(resource.getString("mc_froum_about_qq").trim())){
			qqText.setVisibility(View.GONE);
			line4.setVisibility(View.GONE);
		}
		if(StringUtil.isEmpty(resource.getString("mc_froum_about_tel").trim())){
			telText.setVisibility(View.GONE);
			line5.setVisibility(View.GONE);
		}
		if(StringUtil.isEmpty(resource.getString("mc_froum_about_web").trim())){
			websiteText.setVisibility(View.GONE);
			line3.setVisibility(View.GONE);
		}
		if(StringUtil.isEmpty(resource.getString("mc_froum_about_weibo_qq").trim())){
			weiboQQ.setVisibility(View.GONE);
			line6.setVisibility(View.GONE);
		}
		if(StringUtil.isEmpty(resource.getString("mc_froum_about_weibo_sina").trim())){
			weiboSina.setVisibility(View.GONE);
			line7.setVisibility(View.GONE);
		}
        // A blank sweep URL hides the text, the image and line7; otherwise the image is requested
        // in its small-preview form.
        if(StringUtil.isEmpty(resource.getString("mc_froum_about_sweep_url").trim())){
            sweepText.setVisibility(View.GONE);
            line7.setVisibility(View.GONE);
            sweepImg.setVisibility(View.GONE);
        }
        else{
            asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(resource.getString("mc_froum_about_sweep_url"), "brasanixSmallPreview"), new AsyncTaskLoaderImage.BitmapImageCallback() {
                @Override
                public void onImageLoaded(Bitmap image, String url) {
                    // The image is sized to 150 by 150 in unit 1, which is the value of
                    // TypedValue.COMPLEX_UNIT_DIP, whatever the bitmap's own size.
                    ViewGroup.LayoutParams lps = sweepImg.getLayoutParams();
                    lps.width = MCPhoneUtil.getRawSize(AboutActivity.this, 1, 150f);
                    lps.height = MCPhoneUtil.getRawSize(AboutActivity.this, 1, 150f);

                    sweepImg.setLayoutParams(lps);
                    sweepImg.setImageBitmap(image);
                    // When the callback delivers no bitmap, the placeholder drawable replaces the
                    // image that was just cleared.
                    if (image == null) {
                        sweepImg.setImageResource(resource.getDrawableId("mc_forum_add_new_img"));
                    }
                }
            });
        }
	}

	@Override
	protected void initWidgetActions() {
		// Every listener reads fields that initViews assigns, so these handlers depend on
		// initViews having run.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		telText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is copied only when it is non-null and not empty once trimmed.
				if (telText.getText().toString() != null&&!telText.getText().toString().trim().equals("")) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clipboard.setText(telText.getText().toString());
					warnMessageById("mc_forum_tel_copy_to_clipboard");
				}
			}
		});

		emailText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The shown address is passed as the one-element EXTRA_EMAIL array of a plain-text
				// send intent.
				Intent email = new Intent(android.content.Intent.ACTION_SEND);
				email.setType("text/plain");
				String[] emailReciver = new String[] { emailText.getText()
						.toString() };
				email.putExtra(android.content.Intent.EXTRA_EMAIL, emailReciver);
				startActivity(email);
			}
		});

		websiteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url=websiteText.getText().toString();
				if(!url.contains("http://")&&!url.contains("https://")){
					if(!url.equals("{aboutWeb}")){
						url="http://"+url;
						Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(it);
					}
				}else{
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(it);
				}
				
			}
		});
		weiboQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the resource rather than the view text and applies the same scheme and
				// "{aboutWeiboqq}" token rules as the website entry.
				String url=resource.getString("mc_froum_about_weibo_qq");
				if(!url.contains("http://")&&!url.contains("https://")){
					if(!url.equals("{aboutWeiboqq}")){
						url="http://"+resource.getString("mc_froum_about_weibo_qq");
						Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(it);
					}
				}else{
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(it);
				}
			}
		});
		weiboSina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rules as the QQ weibo entry, with "{aboutWeiboSina}" as the token that
				// opens nothing.
				String url=resource.getString("mc_froum_about_weibo_sina");
				if(!url.contains("http://")&&!url.contains("https://")){
					if(!url.equals("{aboutWeiboSina}")){
						url="http://"+resource.getString("mc_froum_about_weibo_sina");
						Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(it);
					}
				}else{
					Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(it);
				}

			}
		});
	}

}
