/*
 * Hosts a single UserTopicListFragment for one user's topics in a fixed container. initData swaps
 * in the module for type 2, reads the intent extras and begins the transaction that initViews
 * fills and commits, so initData must run first.
 */
package com.brasanix.base.topic.list.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.topic.list.activity.fragment.UserTopicListFragment;

public class UserTopicListActivity extends BaseFragmentActivity{

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private int fragmentId;
	private int userTopicType = 0;
	private long userId;
	
	@Override
	protected void initData() {
		super.initData();
		moduleModel = ForumApplication.getInstance().getModuleByType(2);  
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		// The mode is read from the "replyTopic" extra and defaults to 0.
		userTopicType = getIntent().getIntExtra("replyTopic", 0);
		userId = getIntent().getLongExtra("userId", 0l);
				
		
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_user_topic_fragment_activity"));
		fragmentId =  resource.getViewId("mc_forum_user_generic_fragment");
		Bundle bundle = new Bundle();
        bundle.putInt("user_topic", userTopicType);
        bundle.putLong("userId", userId);
        bundle.putSerializable("moduleModel", moduleModel);
        bundle.putInt("displayStyle", moduleModel.getListStyle());
        UserTopicListFragment userTopicListFragment = new UserTopicListFragment();
        userTopicListFragment.setArguments(bundle);
		// When the container already holds a fragment, for example one restored after recreation,
		// that fragment is kept. The transaction is still committed even if it has nothing to add.
		if (fragmentManager.findFragmentById(fragmentId) == null) {
			fragmentTransaction.add(fragmentId, userTopicListFragment);
		}
		fragmentTransaction.commit();
	}


	@Override
	protected void initWidgetActions() {
		
	}

	
}
