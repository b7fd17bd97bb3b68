package com.brasanix.base.msg.activity.fragment;

import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.os.service.helper.MessageControllerHelper;

import java.util.List;

/**
 * @category 论坛消息-@消息的fragment.
 * 继承base中的fragment.
 * inherit base fragment.
 */
public class AtMessage1_2Fragment extends BaseAtComment1_2Fragment {

	/**
	 * 数据的初始化
	 * Data initialization
	 */
	@Override
	protected void initData() {
		super.initData();

		adTopPosition = Integer.valueOf(mcResource.getString("mc_forum_at_prompt_top_position"));
		adBottomPosition = Integer.valueOf(mcResource.getString("mc_forum_at_prompt_bottom_position"));
	}

	/**
	 * 获取@我的消息
	 * Get @ my news
	 */
	@Override
	protected List<PostsNoticeModel> getPostsNoticeList(int page) {
		return postsService.getAtPostsNoticeList(page, pageSize);
	}

	/**
	 * 当前记录@我的消息个数清零
	 * The record the current number of @ customer number zero
	 */
	@Override
	protected void changeCount() {
		sharedPreferencesDB.setAtMeModel(sharedPreferencesDB.getAtMeTime(sharedPreferencesDB.getUserId()), 0,
				sharedPreferencesDB.getUserId());
		MessageControllerHelper.getInstance().updateMsgNum(activity, 1, 0,
				sharedPreferencesDB.getUserId());
	}

}
