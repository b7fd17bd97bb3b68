/*
 * Shows a list of users that can be mentioned and hands the tapped one back to a listener. The
 * list combines friends loaded from the network by a background task with users passed in through
 * the "postsUserList" intent extra. initData prepares the lists and adapter, and initViews starts
 * the task. The task's onPostExecute merges both sources into one list and sets it on the adapter
 * and the field. The item-click handler looks up users in that same field and passes the choice to
 * the listener held by MentionFriendReturnDelegate.
 */
package com.brasanix.base.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.base.activity.adapter.MetionFriendAdapter;
import com.brasanix.base.activity.delegate.MentionFriendReturnDelegate;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.forum.android.db.MentionFriendDBUtil;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.MentionFriendService;
import com.brasanix.forum.android.service.impl.MentionFriendServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MentionFriendActivity extends BaseFragmentActivity{

	/**
	 * Starts out holding only the intent users. onPostExecute replaces it with the merged list the
	 * adapter shows, so click positions index into it directly.
	 */
	private List<UserInfoModel> userInfoModels;
	private ObtainMetionFriendsTask obtainMetionFriendsTask;
	private ProgressDialog loadFriendDialog;
	private MentionFriendService mentionFriendservice;
	private MetionFriendAdapter metionFriendAdapter;
	private TextView noMEntionFriendText;
	private Button backBtn;
	private ListView metionFriedtList;
	private long currentUserId;
	private List<UserInfoModel> postsUserList;
	
	
	@Override
	protected void initData() {
		// This empty list is replaced by the intent extra a few lines below. That extra is null
		// when the caller sets none, which the null check handles.
		postsUserList = new ArrayList<UserInfoModel>();
		mentionFriendservice = new MentionFriendServiceImpl(this);
		userInfoModels = new ArrayList<UserInfoModel>();
		metionFriendAdapter = new MetionFriendAdapter(this,userInfoModels);
		// Key for both the cached-JSON lookup and the network request.
		currentUserId = new UserServiceImpl(this).getLoginUserId();
		loadFriendDialog = new ProgressDialog(this);
		postsUserList = (ArrayList<UserInfoModel>) this.getIntent().getSerializableExtra("postsUserList");
		if(postsUserList!=null){
			userInfoModels.addAll(postsUserList);
		}
	}

	@Override
	protected void initViews() {
		setContentView(resource.getLayoutId("mc_forum_mention_friend_activity"));
		backBtn = (Button)findViewById(resource.getViewId("mc_forum_back_btn"));
		metionFriedtList = (ListView)findViewById(resource.getViewId("mc_forum_mention_friend_list"));
		noMEntionFriendText = (TextView)findViewById(resource.getViewId("mc_forum_no_mention_friend_Text"));
		obtainMetionFriendsTask = new ObtainMetionFriendsTask();
		// true selects the first branch of doInBackground, which looks at the cached JSON first.
		obtainMetionFriendsTask.execute(true);
	}

	@Override
	protected void initWidgetActions() {
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		metionFriedtList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserInfoModel mentionFriend = userInfoModels.get(position);
				// With no listener registered, the tap only closes the screen.
				if(MentionFriendReturnDelegate.getInstance().getOnMentionChannelListener() != null){
					MentionFriendReturnDelegate.getInstance().getOnMentionChannelListener().changeMentionFriend(mentionFriend);
				}
				finish();
			}
		});
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(obtainMetionFriendsTask != null){
			// A cancelled AsyncTask does not run onPostExecute, so the lists and views are not
			// touched after the activity is destroyed.
			obtainMetionFriendsTask.cancel(true);
		}
	}

	
	private class ObtainMetionFriendsTask extends AsyncTask<Boolean, Void, List<UserInfoModel>>{
		 @Override
		    protected void onPreExecute() {
		        super.onPreExecute();
		       
		    }
		@Override
		protected List<UserInfoModel> doInBackground(Boolean... params) {
			Boolean isLocal = params[0];
			List<UserInfoModel>  mentionFriendList = null;
			if(isLocal){
				String jsonStr = null;
				// A database exception is printed and ignored; jsonStr then stays null and counts
				// as empty.
				try {
					jsonStr = MentionFriendDBUtil.getInstance(MentionFriendActivity.this).
								getMentionFriendJsonString(currentUserId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The cached string only decides whether a progress dialog appears. Both branches
				// fetch from the network.
				if(StringUtil.isEmpty(jsonStr)){
					// The dialog is created through mHandler because doInBackground runs off the
					// UI thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							loadFriendDialog = ProgressDialog.show(
									MentionFriendActivity.this,
									getResources().getString(resource.getStringId("mc_forum_please_wait")),
									getResources().getString(resource.getStringId("mc_forum_loading")), true);
									loadFriendDialog.show();
						}
					});
					mentionFriendList = mentionFriendservice.getForumMentionFriendByNet(currentUserId);
				}else{
					mentionFriendList = mentionFriendservice.getForumMentionFriendByNet(currentUserId);
				}
			}else{
				mHandler.post(new Runnable() {
					public void run() {
						loadFriendDialog = ProgressDialog.show(
								MentionFriendActivity.this,
								getResources().getString(resource.getStringId("mc_forum_please_wait")),
								getResources().getString(resource.getStringId("mc_forum_loading")), true);
					}
				});
				mentionFriendList = mentionFriendservice.getForumMentionFriendByNet(currentUserId);
			}
			return mentionFriendList;
		}
		@Override
		protected void onPostExecute(List<UserInfoModel> result) {
			// The field is never null here. It is either the dialog from initData or one created
			// by a posted runnable.
			if(loadFriendDialog.isShowing())
				loadFriendDialog.dismiss();
			List<UserInfoModel>  tempList = new ArrayList<UserInfoModel>();
			if(result != null && result.size() > 0){
				// Errors come back as an error code on the first element. The whole result is then
				// dropped and only a toast is shown.
				if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
					Toast.makeText(MentionFriendActivity.this, 
							MCForumErrorUtil.convertErrorCode(MentionFriendActivity.this, result.get(0).getErrorCode()), 
							Toast.LENGTH_SHORT).show();
				}else{
					tempList.addAll(result);
					noMEntionFriendText.setVisibility(View.GONE);
				}
			}
			
			// Example: 3 network friends and 2 intent users give 6 rows: the 3 friends, a marker
			// user with id -1 and role -1, then the 2 intent users. With no intent users, no
			// marker is added.
			if(userInfoModels != null && userInfoModels.size() > 0){
				UserInfoModel user = new UserInfoModel();
				user.setUserId(-1);
				user.setRoleNum(-1);
				tempList.add(user);
				tempList.addAll(userInfoModels);
			}
			userInfoModels = tempList;
			metionFriedtList.setAdapter(metionFriendAdapter);
			metionFriendAdapter.setUserInfoList(tempList);
			metionFriendAdapter.notifyDataSetInvalidated();
			metionFriendAdapter.notifyDataSetChanged();
			// The empty-text view is hidden only after a successful non-empty network result, and
			// shown here when the merged list is empty.
			if(userInfoModels == null || userInfoModels.size() == 0){
				noMEntionFriendText.setVisibility(View.VISIBLE);
			}
		    
		}
	}
	
}
