/*
 * Fills a list of users from a shared UserInfoModel list, with optional top and bottom ad rows, a
 * gender label, a follow button and, in one mode, a distance label. getView reuses rows through a
 * UserFriendsAdapterHolder kept in the view's tag and rebinds every part for the current user,
 * including fresh click listeners. The follow button starts a follow or unfollow task, chosen by
 * the model's isFollow flag. On success the task flips the flag, updates the local mention-friend
 * store on a new thread and restyles the button. Avatars load asynchronously and are applied only
 * while the row's tag still holds the same URL.
 */
package com.brasanix.base.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.ad.android.model.AdModel;
import com.brasanix.ad.android.ui.widget.AdView;
import com.brasanix.base.activity.adapter.holder.UserFriendsAdapterHolder;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.activity.utils.MCStringBundleUtil;
import com.brasanix.base.msg.activity.MsgChatRoomFragmentActivity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.UserInfoModel;
import com.brasanix.forum.android.service.MentionFriendService;
import com.brasanix.forum.android.service.UserService;
import com.brasanix.forum.android.service.impl.MentionFriendServiceImpl;
import com.brasanix.forum.android.service.impl.UserServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendAdapter extends BaseAdapter implements MCConstant{

	private Context context;
	private List<UserInfoModel> userInfoList;//列表内容
    private LayoutInflater inflater;
    private MCResource mcResource;
    private AsyncTaskLoaderImage asyncTaskLoaderImage;
    private Handler mHandler;
    private UserService userService;
    private MentionFriendService mentionFriendService;
    /**
     * Login user id, read once here and sent as the follower id by both tasks; the self-follow
     * check in the click handler reads it again from UserService.
     */
    private long currentUserId;
    /**
     * Display mode: 0 and 1 show the level box, 2 shows the distance label, and 0 also hides the
     * follow button.
     */
    private int flagUserstatus;
    /**
     * Each follow or unfollow task started from a row is added here and kept in the list.
     */
    private List<AsyncTask> asyncTaskList;
    /**
     * Three spaces put in front of every distance text.
     */
    private final String TEXT_BLANL = "   ";
    
    /**
     * Ad position ids passed to AdView.showAd; ad rows are handled only when both ids are nonzero.
     */
    private int AD_TOP_POSITION;
    private int AD_BOTTOM_POSITION;
    private Fragment fragment;
    /**
     * Only stored and returned by its accessors; getView does not read it.
     */
    private HashMap<Integer, List<AdModel>> adHashMap;
    
    /**
     * Rows per page; the last row of each page gets the bottom ad.
     */
    private int pageSize;
    
    public FriendAdapter(Context context, List<UserInfoModel> userInfoList, Handler mHandler,
    		AsyncTaskLoaderImage asyncTaskLoaderImage, LayoutInflater inflater,  int flagUserstatus, int pageSize, 
    		int adTopPosition,int adBottomPosition,Fragment  fragment) {
    	super();
    	this.context = context;
    	this.userInfoList = userInfoList;
    	this.inflater = inflater;
    	this.mHandler = mHandler;
    	this.mcResource = MCResource.getInstance(context);
    	this.userService = new UserServiceImpl(context);
    	this.mentionFriendService = new MentionFriendServiceImpl(context);
    	this.currentUserId = userService.getLoginUserId();
    	this.flagUserstatus = flagUserstatus;
    	this.asyncTaskList = new ArrayList<AsyncTask>();
    	this.asyncTaskLoaderImage = asyncTaskLoaderImage;
    	
    	this.AD_TOP_POSITION = adTopPosition;
		this.AD_BOTTOM_POSITION = adBottomPosition;
		this.pageSize = pageSize;
		this.fragment = fragment;
    }


	public List<UserInfoModel> getUserInfoList() {
		return userInfoList;
	}

	/**
	 * getCount and getItem read the list on every call, so a replaced or changed list appears once
	 * the owner calls notifyDataSetChanged.
	 */
	public void setUserInfoList(List<UserInfoModel> userInfoList) {
		this.userInfoList = userInfoList;
	}
	
	public HashMap<Integer, List<AdModel>> getAdHashMap() {
		return adHashMap;
	}


	public void setAdHashMap(HashMap<Integer, List<AdModel>> adHashMap) {
		this.adHashMap = adHashMap;
	}


	@Override
    public int getCount() {
		return this.getUserInfoList().size();
    }

    @Override
    public Object getItem(int position) {
    	return this.getUserInfoList().get(position);
    }

    @Override
    public long getItemId(int position) {
    	// The row id is the user's id, not the position.
    	return this.getUserInfoList().get(position).getUserId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final UserInfoModel userInfoModel;
		userInfoModel = this.getUserInfoList().get(position);
		// A new row is inflated and tagged when convertView is null; otherwise the recycled row
		// and its holder are reused.
		convertView =  getUserFriendsConvertView(convertView);
		final UserFriendsAdapterHolder holder = (UserFriendsAdapterHolder) convertView.getTag();
			// 首行显示顶部广告，每页最后一行显示底部广告
			if( AD_TOP_POSITION != 0 && AD_BOTTOM_POSITION !=0){
				// With pageSize 20, position 0 gets the top ad and positions 19, 39 and 59 get the
				// bottom ad, because 19 % 20 is 19. pageSize must be nonzero here, or % throws.
				// Both ad views are freed first because a recycled row may still hold the ad from
				// its previous position.
				if(position==0 || position % pageSize == pageSize - 1){
					holder.getAdTopView().free();
					holder.getAdView().free();
					if(position == 0){
						holder.getAdTopView().setVisibility(View.VISIBLE);
						holder.getAdView().setVisibility(View.GONE);
						holder.getAdTopView().showAd("tag",AD_TOP_POSITION,position);
					}else {
						holder.getAdTopView().setVisibility(View.GONE);
						holder.getAdView().setVisibility(View.VISIBLE);
						holder.getAdView().showAd("tag",AD_BOTTOM_POSITION,position);
					}
				}else {
					// Rows that are neither first nor last on a page hide both ads, and only the
					// bottom view is freed.
					holder.getAdView().free();
					holder.getAdView().setVisibility(View.GONE);
					holder.getAdTopView().setVisibility(View.GONE);
				}
			}
    		// Modes 0 and 1 hide the location box and empty the level box.
    		if (flagUserstatus == 1 || flagUserstatus == 0) {
    			holder.getUserLocationBox().setVisibility(View.GONE);
    			holder.getLevelBox().setVisibility(View.VISIBLE);
				holder.getLevelBox().removeAllViews();
    		}
    		else if (flagUserstatus == 2) {
    			//如果distance未被设置，则隐藏
    			if (StringUtil.isEmpty(userInfoModel.getLocation()) && userInfoModel.getDistance() < 0) {
    				// The box is hidden only when the location is empty and the distance is also
    				// negative; if either one is set, the box is shown.
    				holder.getUserLocationBox().setVisibility(View.GONE);
    			}
    			else {
    				holder.getLevelBox().setVisibility(View.GONE);
    				holder.getUserGenderText().setPadding(0, 3, 0, 0);
    				holder.getUserLocationBox().setVisibility(View.VISIBLE);
    				
    				// Integer division picks the wording. A distance of 2500 gives 2, which goes
    				// into the str2 text. A distance of 800 gives 0, so the raw 800 goes into the
    				// str1 text instead.
    				int distance = userInfoModel.getDistance() / 1000;
    				String distanceText;
    				if (distance == 0) {
    					distance = userInfoModel.getDistance();
    					
    					distanceText = TEXT_BLANL+MCStringBundleUtil.resolveString(
    							mcResource.getStringId("mc_forum_surround_distance_str1"),
			    	        distance + "", context);
    				}
    				else {
    					distanceText = TEXT_BLANL+MCStringBundleUtil.resolveString(
    							mcResource.getStringId("mc_forum_surround_distance_str2"),
			    	        distance + "", context);
    				}
    				holder.getUserLocationText().setText(distanceText);
    			}
    		}

    		holder.getUserNameText().setText(userInfoModel.getNickname());
    		// Gender values 1, 0 and 2 each set a label and a colour; any other value leaves
    		// whatever text and colour the recycled row last had.
    		if (userInfoModel.getGender() == 1) {
    			holder.getUserGenderText().setText(mcResource.getString("mc_forum_user_gender_man"));
    			holder.getUserGenderText().setTextColor(
    			        context.getResources().getColor(
    			                mcResource.getColorId("mc_forum_user_boy_color")));
    		}
    		else if (userInfoModel.getGender() == 0) {
    			holder.getUserGenderText().setText(mcResource.getString("mc_forum_gender_secrecy"));
    			holder.getUserGenderText().setTextColor(
    			        context.getResources().getColor(
    			                mcResource.getColorId("mc_forum_text_normal_color")));
    		}
    		else if (userInfoModel.getGender() == 2) {
    			holder.getUserGenderText().setText(mcResource.getString("mc_forum_user_gender_woman"));
    			holder.getUserGenderText().setTextColor(
    			        context.getResources().getColor(
    			                mcResource.getColorId("mc_forum_user_girl_color")));
    		}

    		// Status 1 shows the status image, and any other value hides it.
    		if (userInfoModel.getStatus() == 1) {
    			holder.getUserStatusText().setVisibility(View.VISIBLE);
    		}
    		else {
    			holder.getUserStatusText().setVisibility(View.GONE);
    		}
    		
    		// The message button is made visible whenever the stored discus version is anything
    		// but "2.0".
    		if(!SharedPreferencesDB.getInstance(context).getdiscusVersion().equals("2.0")){
				holder.getBlackUserBtn().setVisibility(View.VISIBLE);
			}
    		// Mode 0 hides the follow button. Other modes style it from isFollow, where 1 means
    		// the user is already followed, so the button offers cancel.
    		if (flagUserstatus == 0) {
    		    holder.getFollowUser().setVisibility(View.GONE);
    		} else {
    		    holder.getFollowUser().setVisibility(View.VISIBLE);
    		    if(userInfoModel.getIsFollow()==1){
            	  holder.getFollowUser().setBackgroundResource(mcResource.getDrawableId("mc_forum_icon14"));
            	  holder.getFollowUser().setText(mcResource.getString("mc_forum_cancle_friend"));
    		    }else{
              	  holder.getFollowUser().setBackgroundResource(mcResource.getDrawableId("mc_forum_icon6"));
              	  holder.getFollowUser().setText(mcResource.getString("mc_forum_add_friend"));
              	}
    		}
    		// A new listener is set on every bind so that it captures this row's model and holder.
    		holder.getFollowUser().setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View v) {
    				// Trying to follow oneself shows a toast and starts no task.
    				if (userService.getLoginUserId() != userInfoModel.getUserId()) {
    					if(userInfoModel.getIsFollow()==1){
    						UnfollowUserAsyncTask unfollowUserAsyncTask = new UnfollowUserAsyncTask(holder);
        					asyncTaskList.add(unfollowUserAsyncTask);
        					// The arguments must stay in this order, the id boxed as Long and then
        					// the model, because doInBackground casts them by index.
        					unfollowUserAsyncTask.execute(currentUserId, userInfoModel);
    					}else{
    						FollowUserAsyncTask followUserAsyncTask = new FollowUserAsyncTask(holder);
        					asyncTaskList.add(followUserAsyncTask);
        					followUserAsyncTask.execute(currentUserId, userInfoModel);
    					}
    				} else {
    					Toast.makeText(context, mcResource.getString("mc_forum_no_myselft"),
    					        Toast.LENGTH_SHORT).show();
    				}
    			}
    		});

    		//设置点击事件，进入私信详情
    		holder.getBlackUserBtn().setOnClickListener(new View.OnClickListener() {

    			@Override
    			public void onClick(View arg0) {
    				// Opens the chat screen, passing this user's id, nickname, icon and black
    				// status as extras.
    				Intent i = new Intent(context, MsgChatRoomFragmentActivity.class);
    				i.putExtra("chatUserId", userInfoModel.getUserId());
    				i.putExtra("chatUserNickname", userInfoModel
    				        .getNickname());
    				i.putExtra("chatUserIcon", userInfoModel
    				        .getIcon());
    				i.putExtra("blackUserStatus", userInfoModel.getBlackStatus());
    				context.startActivity(i);
    			}
    		});

    		// The default head image is set first so the row shows it until a download arrives; it
    		// stays when picture mode is off.
    		holder.getUserIconImg().setBackgroundResource(mcResource.getDrawableId("mc_forum_head"));

    		updateUserIconImage(userInfoModel.getIcon(), convertView, holder.getUserIconImg());
        holder.getUserIconImg().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // context is cast to Activity here, so this click works only when the adapter was
                // built with an Activity.
                MCForumHelper.getForumConfig().gotoUserInfo((Activity)context, mcResource, userInfoModel.getUserId());
            }
        });

    	    return convertView;
    }

    /**
     * Returns a row whose tag carries its holder; a recycled view comes back unchanged.
     */
    private View getUserFriendsConvertView(View convertView) {
	    if (convertView == null) {
			convertView = inflater
			        .inflate(mcResource.getLayoutId("mc_forum_user_friends_item"), null);
			UserFriendsAdapterHolder holder = new UserFriendsAdapterHolder();
			initUserFriendsAdapterHolder(convertView, holder);
			convertView.setTag(holder);
		} else {
			UserFriendsAdapterHolder holder = (UserFriendsAdapterHolder) convertView.getTag();
			if (holder == null) {
				initUserFriendsAdapterHolder(convertView, holder);
			}
		}
	    return convertView;
    }

    /**
     * Finds each child view once per inflated row and stores it in the holder, so later binds skip
     * findViewById.
     */
    private void initUserFriendsAdapterHolder(View convertView, UserFriendsAdapterHolder holder) {
	    holder.setUserIconImg((ImageView) convertView.findViewById(mcResource.getViewId("mc_forum_user_icon_img")));
	    holder.setUserNameText((TextView) convertView.findViewById(mcResource.getViewId("mc_forum_user_name_text")));
	    holder.setUserGenderText((TextView) convertView.findViewById(mcResource.getViewId("mc_forum_user_gender_text")));
	    holder.setUserStatusText((ImageView) convertView.findViewById(mcResource.getViewId("mc_forum_user_status_text")));
	    holder.setBlackUserBtn((Button) convertView.findViewById(mcResource.getViewId("mc_forum_black_user_btn")));
	    holder.setFollowUser((Button) convertView.findViewById(mcResource.getViewId("mc_forum_follow_user_btn")));
	    holder.setUserLocationBox((RelativeLayout) convertView.findViewById(mcResource.getViewId("mc_forum_user_location_box")));
	    holder.setUserLocationText((TextView) convertView.findViewById(mcResource.getViewId("mc_forum_user_location_text")));
	    holder.setLevelBox((LinearLayout) convertView.findViewById(mcResource.getViewId("mc_forum_level_box")));
		//广告
	    holder.setAdView((AdView) convertView.findViewById(mcResource.getViewId("mc_ad_box")));
	    holder.setAdTopView((AdView) convertView.findViewById(mcResource.getViewId("mc_ad_top_box")));
	    //用户信息
		holder.setUserItemBox((RelativeLayout) convertView.findViewById(mcResource.getViewId("mc_forum_user_info_title_box")));
    }

	private void updateUserIconImage(final String imgUrl, final View convertView,
			final ImageView userIconImg) {
		// The URL is set as the tag before loading so the posted runnable can tell whether this
		// row has since been bound to another user.
		userIconImg.setTag(imgUrl);
		// Nothing is downloaded while the picture-mode flag is off.
		if(SharedPreferencesDB.getInstance(context).getPicModeFlag()){
			asyncTaskLoaderImage.loadAsync(
					AsyncTaskLoaderImage.formatUrl(imgUrl, "brasanixSmallPreview"),
					new AsyncTaskLoaderImage.BitmapImageCallback() {
	
						@Override
						public void onImageLoaded(final Bitmap image, String url) {
							// Only non-null bitmaps are applied, inside a runnable posted to
							// mHandler rather than in the callback itself.
							if(image!=null){
								mHandler.post(new Runnable() {
	
									@Override
									public void run() {
										// The view is looked up from the captured row at run time,
										// and its tag is checked so a recycled row keeps its own image.
										ImageView imageViewByTag = (ImageView) convertView
												.findViewById(mcResource.getViewId("mc_forum_user_icon_img"));
										Object currentTag = imageViewByTag.getTag();
										if (imgUrl == null ? currentTag != null : !imgUrl.equals(currentTag)) {
											return;
										}
										
										// Recycled bitmaps are skipped because Android cannot draw
										// a recycled bitmap.
										if (image != null && !image.isRecycled()) {
											imageViewByTag.setBackgroundDrawable(new BitmapDrawable(image));
								
										}
	
									}
								});
							}
						}
					});
		}
	}

    /**
     * Returns the live task list itself, not a copy.
     */
    public List<AsyncTask> getAsyncTaskList() {
        return asyncTaskList;
    }

    /**
     * Shared flow of both follow tasks: onPreExecute disables the button, doInBackground calls
     * getFollowCode off the UI thread, and onPostExecute re-enables the button, then either shows
     * the error or calls changeState.
     */
    private abstract class AbstractAsyncTask extends AsyncTask<Object, Void, String> {

        protected UserFriendsAdapterHolder holder;

        protected UserInfoModel userInfo;

        public AbstractAsyncTask(UserFriendsAdapterHolder holder) {
            this.holder = holder;
        }

        @Override
        protected abstract void onPreExecute();

        @Override
        protected String doInBackground(Object... params) {
            // params are (Long currentUserId, UserInfoModel user); the model is kept in userInfo
            // for onPostExecute.
            long currentUserId = (Long) params[0];
            userInfo = (UserInfoModel) params[1];
            long focusId = userInfo.getUserId();
            return getFollowCode(currentUserId, focusId);
        }

        @Override
        protected void onPostExecute(String result) {
            // The button is re-enabled on success and on failure, so the user can press it again.
            holder.getFollowUser().setEnabled(true);
            // A null result means success; any other string is an error code, turned into a
            // message for the toast.
            if (result != null) {
                Toast.makeText(context, MCForumErrorUtil.convertErrorCode(context, result),
                        Toast.LENGTH_SHORT).show();
            } else {
                changeState(userInfo);
            }
        }

        /**
         * Returns null on success or an error code from UserService.
         */
        protected abstract String getFollowCode(long currentUserId, long focusId);

        protected abstract void changeState(UserInfoModel userInfoModel);

    }

    private class FollowUserAsyncTask extends AbstractAsyncTask {

        public FollowUserAsyncTask(UserFriendsAdapterHolder holder) {
            super(holder);
        }

        @Override
        protected void onPreExecute() {
            holder.getFollowUser().setEnabled(false);
        }

        @Override
        protected String getFollowCode(long currentUserId, long focusId) {
            return userService.followUser(currentUserId, focusId);
        }

        @Override
        protected void changeState(final UserInfoModel userInfoModel) {
            // With isFollow set to 1, the next click on this row starts an unfollow task and the
            // next bind shows the cancel style.
            if(userInfoModel != null) {
                userInfoModel.setIsFollow(1);
            }
            try {
                // The local mention-friend store is written on a new thread. The try covers only
                // starting that thread; errors thrown inside run are not caught here.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mentionFriendService.addLocalForumMentionFriend(currentUserId, userInfoModel);
                    }
                }).start();

            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.getFollowUser()
                            .setBackgroundResource(mcResource.getDrawableId("mc_forum_icon14"));
            holder.getFollowUser().setText(mcResource.getString("mc_forum_cancle_friend"));
            // Passes a string resource id, which Toast.makeText resolves itself.
            Toast.makeText(context, mcResource.getStringId("mc_forum_follow_succ"),
                            Toast.LENGTH_LONG).show();

        }
    }

    private class UnfollowUserAsyncTask extends AbstractAsyncTask {

        public UnfollowUserAsyncTask(UserFriendsAdapterHolder holder) {
            super(holder);
        }

        @Override
        protected void onPreExecute() {
            holder.getFollowUser().setEnabled(false);
        }

        @Override
        protected String getFollowCode(long currentUserId, long focusId) {
            return userService.unfollowUser(currentUserId, focusId);
        }

        @Override
        protected void changeState(final UserInfoModel userInfoModel) {
            // With isFollow set to 0, the next click on this row follows the user again.
            if(userInfoModel != null) {
                userInfoModel.setIsFollow(0);
            }
            // The delete runs on its own thread, like the insert in FollowUserAsyncTask, so it may
            // finish after the lines below.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    mentionFriendService.deletedLocalForumMentionFriend(currentUserId, userInfoModel);
                }
            }).start();

            mentionFriendService.getFroumMentionFriend(currentUserId);
            holder.getFollowUser().setBackgroundResource(mcResource.getDrawableId("mc_forum_icon6"));
            holder.getFollowUser().setText(mcResource.getString("mc_forum_add_friend"));
            Toast.makeText(context, mcResource.getStringId("mc_forum_unfollow_succ"),
                            Toast.LENGTH_LONG).show();

        }

    }
}
