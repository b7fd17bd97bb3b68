/*
 * Shows either the topics or the users near the device in one fragment container, chosen by the
 * surround_type extra. initData reads the extra and the topic module. initViews sets the title and
 * builds the matching fragment; the topic fragment gets its topic type, the module's list style
 * and the module itself as arguments. The fragment is added only when the container is empty.
 */
package com.brasanix.base.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brasanix.base.activity.fragment.UserSurroundFragment;
import com.brasanix.base.topic.list.activity.fragment.GlobalTopicFragment;

/**
 * What is near the device: the topics (surround_type 1) in a GlobalTopicFragment of topic type 4,
 * or the users (surround_type 2) in a UserSurroundFragment.
 */
public class UserSurroundActivity extends BaseFragmentActivity {

    private Button backBtn;
    private TextView titleText;
    private int surroundType;

    @Override
    protected void initData() {
        super.initData();
        // A missing extra gives 1. Any value other than 2 takes the topic branch below, so 0 or 3
        // also show topics.
        surroundType = getIntent().getIntExtra("surround_type", 1);
        // The topic list takes its list style from the topic module.
        moduleModel = application.getModuleByType(2);
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initViews() {
        setContentView(resource.getLayoutId("mc_forum_user_surround_activity"));
        backBtn = (Button) findViewById(resource.getViewId("mc_forum_back_btn"));
        titleText = (TextView) findViewById(resource.getViewId("mc_forum_title_text"));

        Fragment fragment;
        if (surroundType == 2) {
            titleText.setText(resource.getString("mc_forum_surround_user"));
            fragment = new UserSurroundFragment();
        } else {
            titleText.setText(resource.getString("mc_forum_surround_topic_list"));
            Bundle bundle = new Bundle();
            bundle.putInt("topicType", 4);
            // The module is passed twice: as its list style and as the serialized model.
            bundle.putInt("displayStyle", moduleModel.getListStyle());
            bundle.putSerializable("moduleModel", moduleModel);
            fragment = new GlobalTopicFragment();
            fragment.setArguments(bundle);
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // After a recreation the fragment manager has already restored a fragment into the
        // container. The new one is then not added, and only an empty transaction is committed.
        if (fragmentManager.findFragmentById(resource.getViewId("mc_forum_user_generic_fragment")) == null) {
            fragmentTransaction.add(resource.getViewId("mc_forum_user_generic_fragment"), fragment);
        }
        fragmentTransaction.commit();
    }

    @Override
    protected void initWidgetActions() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }
}
