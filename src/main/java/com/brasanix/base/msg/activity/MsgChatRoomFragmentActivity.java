/*
 * Opens a private chat with one user: reads that user's id, nickname, icon and block status plus
 * the module model from the intent, asks HeartMsgServiceImpl to create a table for the chat user
 * and the logged-in user, then shows a MsgChatRoom1FragmentVer unless the stored discus version is
 * "2.0". initData does not call super.initData, unlike the sibling activities.
 */
package com.brasanix.base.msg.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brasanix.base.activity.BaseFragmentActivity;
import com.brasanix.base.msg.activity.fragment.MsgChatRoom1FragmentVer;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.service.impl.HeartMsgServiceImpl;

/**
 * @category 聊天室.私信内容.
 */
public class MsgChatRoomFragmentActivity extends BaseFragmentActivity {

	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;

	private String chatUserNickname = null;
	private long chatUserId = 0L;
	private String chatUserIcon = "";
	private int blackStatus = 0;

	private MsgChatRoom1FragmentVer fragmentVer25;

	/**
	 * 数据的初始化
	 * Data initialization
	 */
	@Override
	protected void initData() {
		fragmentManager = getSupportFragmentManager();

		Intent intent = getIntent();
		chatUserId = intent.getLongExtra("chatUserId", 0L);
		chatUserIcon = intent.getStringExtra("chatUserIcon");
		chatUserNickname = intent.getStringExtra("chatUserNickname");
		blackStatus = intent.getIntExtra("blackUserStatus", 0);

		moduleModel = (ModuleModel) intent.getSerializableExtra("moduleModel");

		new HeartMsgServiceImpl(this).createTable(chatUserId, sharedPreferencesDB.getUserId());
	}

	/**
	 * 视图的初始化,根据版本的状态来区分显示界面.
	 * The initialization view
	 */
	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_msg_chat_room_activity"));

		fragmentTransaction = fragmentManager.beginTransaction();

		// When the version equals "2.0" nothing is placed in the container and the layout is shown
		// without a fragment.
		if (!sharedPreferencesDB.getdiscusVersion().equals("2.0")) {
			fragmentVer25 = new MsgChatRoom1FragmentVer();
			fragmentTransaction.replace(resource.getViewId("mc_forum_fragment"), fragmentVer25);
			fragmentTransaction.commit();

			// commit only schedules the transaction, so these setters run before the fragment is
			// attached and its views are created.
			fragmentVer25.setChatUserId(chatUserId);
			fragmentVer25.setChatUserNickname(chatUserNickname);
			fragmentVer25.setChatUserIcon(chatUserIcon);
			fragmentVer25.setBlackStatus(blackStatus);
			fragmentVer25.setFlag(true);
		}
	}

	@Override
	protected void initWidgetActions() {

	}

}
