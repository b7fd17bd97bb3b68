/*
 * Shows the @-message list: reads a ModuleModel from the launching intent, inflates a screen with
 * a back button and a fragment container, and adds one AtMessage1_2Fragment that receives the same
 * model in its arguments. initStyle uses the fragmentManager and moduleModel set in initData, so
 * initData must run before initViews. The back button only finishes the activity.
 */
package com.brasanix.base.msg.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.msg.activity.fragment.AtMessage1_2Fragment;
import com.brasanix.forum.android.model.ModuleModel;

/**
 * @category 论坛消息-@消息.
 */
public class AtMessageFragmentActivity extends BaseFragmentActivity {

	private Button backBtn;

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private int fragmentLayoutId;

	/**
	 * 数据的初始化
	 * Data initialization
	 */
	@Override
	protected void initData() {
		super.initData();

		fragmentManager = getSupportFragmentManager();

		// The model is forwarded unchanged to the fragment, and its list style picks the branch
		// taken in initStyle.
		moduleModel = (ModuleModel) getIntent().getSerializableExtra("moduleModel");
	}

	/**
	 * 视图的初始化
	 * The initialization view
	 */
	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_message_at_fragment_activity"));

		backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));

		// Begun here and committed once inside initStyle; when initStyle returns early this
		// transaction is never committed.
		fragmentTransaction = fragmentManager.beginTransaction();

		fragmentLayoutId = resource.getViewId("mc_forum_fragment");

		initStyle();
	}

	/**
	 * 显示不同的模块，即不同的样式.
	 * Show different modules, that is,different styles.
	 */
	private void initStyle() {
		// A fragment already in the container, for example one the FragmentManager restored after
		// the activity was recreated, is kept, so a second copy is not stacked on top of it.
		if (fragmentManager.findFragmentById(fragmentLayoutId) != null) {
			return;
		}
		AtMessage1_2Fragment atMessage1_2Fragment;
		Bundle bundle;
		// Styles 1, 2 and any other value all add the same fragment type with the same arguments.
		switch (moduleModel.getListStyle()) {
		case 1:
			atMessage1_2Fragment = new AtMessage1_2Fragment();

			bundle = new Bundle();
			bundle.putSerializable("moduleModel", moduleModel);
			atMessage1_2Fragment.setArguments(bundle);

			fragmentTransaction.add(fragmentLayoutId, atMessage1_2Fragment);
			fragmentTransaction.commit();
			break;
		case 2:
			atMessage1_2Fragment = new AtMessage1_2Fragment();

			bundle = new Bundle();
			bundle.putSerializable("moduleModel", moduleModel);
			atMessage1_2Fragment.setArguments(bundle);

			fragmentTransaction.add(fragmentLayoutId, atMessage1_2Fragment);
			fragmentTransaction.commit();
			break;
		default:
			AtMessage1_2Fragment fragment = new AtMessage1_2Fragment();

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

}
