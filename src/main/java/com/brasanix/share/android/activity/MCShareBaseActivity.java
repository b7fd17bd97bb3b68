/*
 * Base for the share activities: subclasses supply a Handler, and showProgressBar and
 * hideProgressBar post visibility changes through it, so any thread may call them. initProgressBox
 * must run after the subclass sets its content view; otherwise progressBar is null when the posted
 * runnables run.
 */
package com.brasanix.share.android.activity;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.brasanix.share.android.activity.utils.MCShareResourceUtil;

public abstract class MCShareBaseActivity extends Activity {

	protected ProgressBar progressBar;
	
	public abstract Handler getCurrentHandler();
	
	public void hideProgressBar() {
		getCurrentHandler().post(new Runnable() {
			
			@Override
			public void run() {
				progressBar.setVisibility(View.GONE);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	public void showProgressBar() {
		getCurrentHandler().post(new Runnable() {
			
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}
	
	protected void initProgressBox() {
		progressBar = (ProgressBar) findViewById(MCShareResourceUtil.getR(this, "id", "mcShareProgressBar"));
	}
}
