/*
 * List adapter that shows one row per PostsNoticeModel: sender icon, name, time and board, plus
 * optional reply and topic sections, with ad slots on the first row and on the last row of each
 * page. getView recycles rows through a holder, sets the ads, fills the row through updateView and
 * then records which fragment type is using the adapter in pageFrom. Images load asynchronously,
 * and each ImageView is tagged with its URL so that a result arriving after the row was reused is
 * dropped. The check button opens a post detail screen. The reply button runs
 * ReplyPermissionAsynTask, which reads pageFrom when it finishes and either shows a toast or opens
 * the reply screen.
 */
package com.brasanix.base.msg.activity.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.ad.android.ui.widget.AdView;
import com.brasanix.base.activity.ReplyTopicActivity;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.helper.MCForumHelper;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCFaceUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.msg.activity.fragment.AtMessage1_2Fragment;
import com.brasanix.base.msg.activity.fragment.CommentMessage1_2Fragment;
import com.brasanix.base.msg.activity.fragment.adapter.holder.BaseAtComment1FragmentAdapterHolder;
import com.brasanix.base.topic.detail.activity.PostsDetail1ListActivity;
import com.brasanix.base.topic.detail.activity.PostsDetail2ListActivity;
import com.brasanix.forum.android.db.SharedPreferencesDB;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.model.PostsNoticeModel;
import com.brasanix.forum.android.service.PostsService;
import com.brasanix.forum.android.service.impl.PostsServiceImpl;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseAtComment1_2FragmentAdapter extends BaseAdapter implements MCConstant{

    private Context context;

    private LayoutInflater inflater;

    private MCResource resource;

    /**
     * Backing list for every count and position lookup; it can be swapped through setNoticeList,
     * and row ids come from each notice's reply remind id.
     */
    private List<PostsNoticeModel> noticeList;

    private Handler mHandler;

    /**
     * Set to 1 for comment fragments and 2 for @ fragments on each getView, and sent to the reply
     * screen; it stays 0 until a row has been bound by one of those two fragment types.
     */
    private long pageFrom;
    
    /**
     * Rows per page, used to place bottom ads; it must be nonzero, because any position above 0
     * takes position % pageSize.
     */
    private int pageSize;
    
    private Fragment fragment;
    
    private int AD_TOP_POSITION;
    
    private int AD_BOTTOM_POSITION;
    
	private final ModuleModel moduleModel;

    public List<PostsNoticeModel> getNoticeList() {
        return noticeList;
    }


    public void setNoticeList(List<PostsNoticeModel> noticeList) {
        this.noticeList = noticeList;
    }

    public BaseAtComment1_2FragmentAdapter(Context context, List<PostsNoticeModel> noticeList, Handler mHandler,LayoutInflater inflater,int pageSize,int AD_TOP_POSITION, int AD_BOTTOM_POSITION, Fragment fragment, ModuleModel moduleModel) {
        this.context = context;
        this.noticeList = noticeList;
        this.inflater = inflater;
        this.resource = MCResource.getInstance(context);
        this.mHandler=mHandler;
        this.pageSize = pageSize;
        this.fragment = fragment;
        this.AD_TOP_POSITION = AD_TOP_POSITION;
        this.AD_BOTTOM_POSITION = AD_BOTTOM_POSITION;
		this.moduleModel = moduleModel;
    }
    

    @Override
    public int getCount() {
        return noticeList.size();
    }
    
    @Override
    public PostsNoticeModel getItem(int position) {
        return noticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return noticeList.get(position).getReplyRemindId();
    } 
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BaseAtComment1FragmentAdapterHolder holder;
        // A new row is inflated and its child views looked up only once; reused rows get their
        // holder back from the view tag.
        if(convertView ==null){
            convertView=inflater.inflate(resource.getLayoutId("mc_forum_message_base_at_comment1_2_fragment_item"), null);
            holder=new BaseAtComment1FragmentAdapterHolder();
            initBaseAtComment1FragmentAdapterHolder(convertView, holder);
            convertView.setTag(holder);
        }else{
            holder=(BaseAtComment1FragmentAdapterHolder)convertView.getTag();
        }
        PostsNoticeModel model = getItem(position);
        //广告
    	if(position==0||position%pageSize==pageSize-1){
    		// Both ad views are freed first because a reused row may still hold an ad from another
    		// position.
    		holder.getAdTopView().free();
    		holder.getAdView().free();
    		if(position==0){//顶部广告
    			holder.getAdTopView().setVisibility(View.VISIBLE);
    			holder.getAdView().setVisibility(View.GONE);
        		holder.getAdTopView().showAd("tag",AD_TOP_POSITION,position);
    		}else{//底部广告
    			holder.getAdTopView().setVisibility(View.GONE);
    			holder.getAdView().setVisibility(View.VISIBLE);
    			holder.getAdView().showAd("tag",AD_BOTTOM_POSITION,position);	
    		}
		}else{
			holder.getAdView().free();
            holder.getAdView().setVisibility(View.GONE);
            holder.getAdTopView().setVisibility(View.GONE);
		}
        updateView(model, convertView, holder);
        // 1: comment messages, 2: @ messages
        if(fragment instanceof CommentMessage1_2Fragment){
            pageFrom=1L;
        }
        else if(fragment instanceof AtMessage1_2Fragment){
            pageFrom=2L;
        }
        return convertView;
    }
    
    /**
     * Resolves each child view by resource name through MCResource and stores it in the holder, so
     * later binds skip the lookups.
     */
    private void initBaseAtComment1FragmentAdapterHolder(View convertView,BaseAtComment1FragmentAdapterHolder holder) {
        holder.setIcon((ImageView)convertView.findViewById(resource.getViewId("mc_forum_user_icon_img")));
        holder.setName((TextView)convertView.findViewById(resource.getViewId("mc_forum_user_name_text")));
        holder.setTime((TextView)convertView.findViewById(resource.getViewId("mc_forum_time_text")));
        holder.setBoardName((TextView)convertView.findViewById(resource.getViewId("mc_forum_board_name_text")));
        holder.setReplyLayout((LinearLayout)convertView.findViewById(resource.getViewId("mc_forum_reply_layout")));
        holder.setReplyContent((TextView)convertView.findViewById(resource.getViewId("mc_forum_reply_content_text")));
        holder.setReplyUrl((ImageView)convertView.findViewById(resource.getViewId("mc_forum_reply_url_img")));
        holder.setTopicLayout((LinearLayout)convertView.findViewById(resource.getViewId("mc_forum_topic_layout")));
        holder.setTopicContent((TextView)convertView.findViewById(resource.getViewId("mc_forum_topic_content_text")));
        holder.setTopicUrl((ImageView)convertView.findViewById(resource.getViewId("mc_forum_topic_url_img")));
        holder.setCheckBtn((Button)convertView.findViewById(resource.getViewId("mc_forum_notice_check_btn")));
        holder.setReplyBtn((Button)convertView.findViewById(resource.getViewId("mc_forum_notice_reply_btn")));
        holder.setAdView((AdView)convertView.findViewById(resource.getViewId("mc_ad_box")));
        holder.setAdTopView((AdView)convertView.findViewById(resource.getViewId("mc_ad_top_box")));
        holder.setLine((ImageView)convertView.findViewById(resource.getViewId("mc_forum_line_img")));
    }
    
    private void updateView(final PostsNoticeModel model,View convertView,BaseAtComment1FragmentAdapterHolder holder){
         // Without an icon URL, the tag is cleared so that a pending load for the previous notice
         // on this row is ignored, and the default head image is shown instead.
         if (!StringUtil.isEmpty(model.getIcon())) {
             updatePostNoticeImageView(holder.getIcon(),model.getIcon(),1);
         }else {
             holder.getIcon().setTag(null);
             holder.getIcon().setImageBitmap(null);
             holder.getIcon().setBackgroundDrawable(context.getResources().getDrawable(resource.getDrawableId("mc_forum_head")));
         }
         holder.getName().setText(model.getReplyNickName());
         holder.getTime().setText(MCDateUtil.convertTime(context, Long.valueOf(model.getReplyDate()), resource));
         holder.getBoardName().setText(model.getBoardName());
         // A section hidden here is set back to VISIBLE when a later notice on a recycled view
         // has content for it.
         if (StringUtil.isEmpty(model.getReplyContent())&&StringUtil.isEmpty(model.getReplyUrl())) {
             holder.getReplyLayout().setVisibility(View.GONE);
         }else {
             holder.getReplyLayout().setVisibility(View.VISIBLE);
             if (!StringUtil.isEmpty(model.getReplyContent())) {
                 MCFaceUtil.setStrToFace(holder.getReplyContent(), model.getReplyContent(),context);
             }
             if (!StringUtil.isEmpty(model.getReplyUrl())) {
                 updatePostNoticeImageView(holder.getReplyUrl(),model.getReplyUrl(),0);
             }else {
                 // Clears the background and image left by a recycled row when this notice has no image.
                 holder.getReplyUrl().setTag(null);
                 holder.getReplyUrl().setImageBitmap(null);
                 holder.getReplyUrl().setBackgroundDrawable(null);
             }
         }
         if (StringUtil.isEmpty(model.getTopicContent())&&StringUtil.isEmpty(model.getTopicUrl())) {
             holder.getTopicLayout().setVisibility(View.GONE);
         }else {
             holder.getTopicLayout().setVisibility(View.VISIBLE);
             if (!StringUtil.isEmpty(model.getTopicContent())) {
                 MCFaceUtil.setStrToFace(holder.getTopicContent(), model.getTopicContent(),context);
             }
             if (!StringUtil.isEmpty(model.getTopicUrl())) {
                 updatePostNoticeImageView(holder.getTopicUrl(),model.getTopicUrl(),0);
             }else {
                 holder.getTopicUrl().setTag(null);
                 holder.getTopicUrl().setImageBitmap(null);
                 holder.getTopicUrl().setBackgroundDrawable(null);
             }
         }
        // Listeners are set again on every bind so that they capture the notice now shown in this
        // row, not the one the reused view last showed.
        holder.getCheckBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // Detail style 2 opens the second detail layout; any other value opens the first.
                switch (moduleModel.getDetailStyle()) {
				case 1:
					intent = new Intent(context, PostsDetail1ListActivity.class);
					break;

				case 2:
					intent = new Intent(context, PostsDetail2ListActivity.class);
					break;
				default:
					intent = new Intent(context, PostsDetail1ListActivity.class);
					break;
				}
				// topicId and boardId are the only extras the detail screen receives here.
				intent.putExtra("topicId", model.getTopicId());
        		intent.putExtra("boardId", model.getBoardId());
        		context.startActivity(intent);
            }
        }); 
        holder.getReplyBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts a new permission task for this row's notice; the checks run in
                // the background, and what happens next depends on the result.
                new ReplyPermissionAsynTask().execute(model);
            }
        }); 
        holder.getIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MCForumHelper.gotoUserInfo((Activity)context, resource, model.getUserId());
            }
        });
    }

    /**
     * The view is tagged with imgUrl before the load starts. When the picture-mode flag is off,
     * nothing is loaded, but the tag is still replaced. type 1 marks an avatar that falls back to
     * the default head drawable when no usable bitmap arrives; type 0 leaves the image empty in
     * that case.
     */
    private void updatePostNoticeImageView(final ImageView topicUserImg, final String imgUrl, final int type) {
        topicUserImg.setTag(imgUrl);
        if(SharedPreferencesDB.getInstance(context).getPicModeFlag()) {
            AsyncTaskLoaderImage.getInstance(context).loadAsync(AsyncTaskLoaderImage.formatUrl(imgUrl, "brasanixSmallPreview"), new AsyncTaskLoaderImage.BitmapImageCallback() {
                @Override
                public void onImageLoaded(final Bitmap bitmap, String url) {
                    // The result is posted through mHandler so that the view is changed on the
                    // thread that owns that handler rather than in the loader callback.
                    mHandler.post(new Runnable() {
                        public void run() {
                            // If the row was rebound to another URL, or its tag was cleared, while
                            // loading, the tag no longer matches, and the stale bitmap is
                            // discarded.
                            if (!imgUrl.equals(topicUserImg.getTag())) {
                                return;
                            }
                            // A recycled bitmap cannot be drawn, so it is treated like a failed
                            // load.
                            if (bitmap != null&&!bitmap.isRecycled()) {
                                topicUserImg.setImageBitmap(bitmap);
                            } else if (type == 1) {
                                topicUserImg.setBackgroundDrawable(context.getResources().getDrawable(resource.getDrawableId("mc_forum_head")));
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Checks in the background whether the user may reply in the notice's board. A null message
     * counts as permission and opens the reply screen; any non-null message shows the permission
     * toast. The notice is stored in a field during doInBackground so that onPostExecute can build
     * the intent from it.
     */
    class ReplyPermissionAsynTask extends AsyncTask<PostsNoticeModel, Void, String> {
        PostsNoticeModel model;

        @Override
        protected String doInBackground(PostsNoticeModel... params) {
            // A new PostsServiceImpl is made for each check and bound to the adapter's context.
            PostsService postsService = new PostsServiceImpl(context);
            model=params[0];
            String msg = postsService.getReplyPermission(model.getBoardId());
            return msg;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only null is treated as allowed; the message text itself is never shown, only the
            // fixed permission string.
            if (result != null) {
                Toast.makeText(context, resource.getString("mc_forum_reply_permission"), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(context, ReplyTopicActivity.class);
                intent.putExtra("boardId", model.getBoardId());
                intent.putExtra("topicId", model.getTopicId());
                intent.putExtra("isQuoteTopic", true);
                // pageFrom is read when the task finishes, so it reflects the latest getView call,
                // not the moment of the click.
                intent.putExtra("pageFrom", pageFrom);
                // The reply targets the specific reply post behind the notice, quoted through
                // isQuoteTopic, with an empty postsUserList.
                intent.putExtra("toReplyId", model.getReplyPostsId());
                intent.putExtra("postsUserList", new ArrayList());
                context.startActivity(intent);
            }
        }
    }


}
