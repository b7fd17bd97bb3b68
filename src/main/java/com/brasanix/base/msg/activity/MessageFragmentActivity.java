/*
 * Hosts the forum message list, choosing between two fragment types by the module's list style and
 * optionally showing a back button. The intent extra pattern controls both the back button (0
 * hides it, any other value shows it) and the value returned by getActivityDialogPattern. Unlike
 * the sibling activities, moduleModel is not read from the intent here, so it must already be set
 * when initStyle runs.
 */
package com.brasanix.base.msg.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.constant.ConfigConstant;
import com.brasanix.base.msg.activity.fragment.Message1Fragment;
import com.brasanix.base.msg.activity.fragment.Message2Fragment;
import com.brasanix.forum.android.util.MCLogUtil;

/**
 * @category 论坛消息
 */
public class MessageFragmentActivity extends BaseFragmentActivity implements ConfigConstant {

	private Button backBtn;

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private int fragmentLayoutId;
	
	/**
	 * Read from the intent in initViews; until then it stays 0.
	 */
	private int pattern;

	/**
	 * 数据的初始化
	 * Data initialization
	 */
	@Override
	protected void initData() {
		super.initData();

		fragmentManager = getSupportFragmentManager();
	}

	/**
	 * 视图的初始化
	 * The initialization view
	 */
	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_message_fragment_activity"));

		backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));

		fragmentTransaction = fragmentManager.beginTransaction();

		fragmentLayoutId = resource.getViewId("mc_forum_fragment");
		
		// A missing extra defaults to 0, which hides the back button.
		pattern = getIntent().getIntExtra("pattern", 0);
		if (pattern == 0) {
			backBtn.setVisibility(View.GONE);
		} else {
			backBtn.setVisibility(View.VISIBLE);
		}

		initStyle();
	}

	/**
	 * 显示不同的模块，即不同的样式.
	 * Show different modules, that is,different styles.
	 */
	private void initStyle() {
		// Skips adding when a fragment, for example one restored after recreation, already fills
		// the container.
		if (fragmentManager.findFragmentById(fragmentLayoutId) != null) {
			return;
		}
		Message1Fragment message1Fragment;
		Message2Fragment message2Fragment;
		Bundle bundle;
		// Style 2 shows Message2Fragment; style 1 and every other value show Message1Fragment, and
		// each receives the module model under the argument key moduleModel.
		switch (moduleModel.getListStyle()) {
		case 1:
			// Logged at error level, and only for styles 1 and 2; the default branch logs nothing.
			MCLogUtil.e("moduleModel.getListStyle()", "style-->" + moduleModel.getListStyle());
			message1Fragment = new Message1Fragment();

			bundle = new Bundle();
			bundle.putSerializable("moduleModel", moduleModel);
			message1Fragment.setArguments(bundle);

			fragmentTransaction.add(fragmentLayoutId, message1Fragment);
			fragmentTransaction.commit();
			break;
		case 2:
			MCLogUtil.e("moduleModel.getListStyle()", "style-->" + moduleModel.getListStyle());
			message2Fragment = new Message2Fragment();
			
			bundle = new Bundle();
			bundle.putSerializable("moduleModel", moduleModel);
			message2Fragment.setArguments(bundle);
			
			fragmentTransaction.add(fragmentLayoutId, message2Fragment);
			fragmentTransaction.commit();
			break;
		default:
			Message1Fragment fragment = new Message1Fragment();
			
			bundle = new Bundle();
			bundle.putSerializable("moduleModel", moduleModel);
			fragment.setArguments(bundle);
			
			fragmentTransaction.add(fragmentLayoutId, fragment);
			fragmentTransaction.commit();
			break;
		}
	}

	/**
	 * btn的监听事件
	 * Monitoring events btn
	 */
	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Returns pattern, which is still 0 if this is asked before initViews has run.
	 */
	@Override
	protected int getActivityDialogPattern() {
		return pattern;
	}
	
}
