/*
 * Binds a forum board list to Android list rows, where each row is a list of BoardItemModel and
 * its first element picks the layout. For category type 1, a category model gets a header card
 * with an ad view, and any other model gets a card for one board. For category type 2, a category
 * model gets the same header card, and any other model gets a card that holds up to two boards
 * side by side. Each row view keeps its holder in its tag and is reused only when that tag has the
 * wanted holder type. Board images load asynchronously and are set on the view through mHandler,
 * and tapping a board opens TopicListActivity with the board's details and the shared moduleModel.
 */
package com.brasanix.base.board.activity.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasanix.ad.android.ui.widget.AdView;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.board.activity.fragment.adapter.holder.BoardList2FragmentAdapterDoubleHolder;
import com.brasanix.base.board.activity.fragment.adapter.holder.BoardList2FragmentAdapterSingleHolder;
import com.brasanix.base.board.activity.fragment.adapter.holder.BoardList1FragmentAdapterHolder;
import com.brasanix.base.topic.list.activity.TopicListActivity;
import com.brasanix.forum.android.model.BoardItemModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

public class BoardList2FragmentAdapter extends BaseAdapter implements MCConstant{
    
    private Context context;
    /**
     * One entry per list row. Only the first model of each entry decides the row's layout, and a
     * two-board row also reads the second model.
     */
    private List<List<BoardItemModel>> list;
    private LayoutInflater inflater;
    private final ModuleModel moduleModel;
    /**
     * Shared image loader; every board image request in this adapter goes through it.
     */
    private AsyncTaskLoaderImage asyncTaskLoaderImage;
    /**
     * Handler that image callbacks post to, so bitmaps are set on the thread that owns the views.
     */
    private Handler mHandler;
    private MCResource resource;
    /**
     * Slot value passed to AdView.showAd together with the row position each time a header row is
     * bound.
     */
    private int AD_TOP_POSITION;
    
    
    public List<List<BoardItemModel>> getList() {
        return list;
    }

    /**
     * Only replaces the reference; rows already on screen keep their old data until the list view
     * asks the adapter for them again.
     */
    public void setList(List<List<BoardItemModel>> list) {
        this.list = list;
    }

    public BoardList2FragmentAdapter(Context context, AsyncTaskLoaderImage asyncTaskLoaderImage, Handler mHandler,  
            List<List<BoardItemModel>> list, LayoutInflater inflater, ModuleModel moduleModel, int AD_TOP_POSITION) {
        this.context = context;
        this.list = list;
        this.inflater = inflater;
        this.moduleModel = moduleModel;
        // Resource ids for layouts, views, drawables and strings are looked up by name through
        // this helper for the rest of the adapter.
        this.resource = MCResource.getInstance(context);
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        this.mHandler = mHandler;
        this.AD_TOP_POSITION = AD_TOP_POSITION;
    }

    /**
     * Counts row groups, not boards, so a two-board row counts once.
     */
    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The row position doubles as the id, so ids change when groups are inserted or removed ahead
     * of a row.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        
        // A null or empty group is not bound and convertView is returned as passed in.
        final List<BoardItemModel> models = list.get(position);
        if(models == null || models.isEmpty()){
            return convertView;
        }
        
        // The first model carries the row's flags. A category type other than 1 or 2 matches
        // neither branch, so convertView comes back unchanged.
        final BoardItemModel boardItemModel = models.get(0);
        if(boardItemModel.getCategoryType() == 1){
            // In both non-category branches below, the same holder method is called with
            // isLastModel. That flag only changes the card's bottom margin and background.
            if(boardItemModel.isCategory()){
                
                /*全局大版块*/
                convertView = getTopHolder(convertView);
                BoardList1FragmentAdapterHolder topHolder = (BoardList1FragmentAdapterHolder) convertView.getTag();
                // The header background is set here as well as when a header view is reused, so
                // each bind leaves the same drawable in place.
                topHolder.getCategoryName().setBackgroundResource(resource.getDrawableId("mc_forum_card_bg4"));
                setCategoryValue(convertView, boardItemModel);
                
                /*广告*/
                topHolder.getAdView().setVisibility(View.VISIBLE);
                // Visibility is set again on every bind because the header view, ad view included,
                // may be a recycled one.
                topHolder.getAdView().showAd("tag", AD_TOP_POSITION, position);
                
            }else if(boardItemModel.isLastModel()){
                
                /*全局小版块列表底部Item*/
                convertView = getSingleHolder(convertView, boardItemModel.isLastModel());
                setSingleItemValue(convertView, boardItemModel);
                
            }else{
                
                /*全局一个小版块*/
                convertView = getSingleHolder(convertView, boardItemModel.isLastModel());
                setSingleItemValue(convertView, boardItemModel);
                
            }
        }else if(boardItemModel.getCategoryType() == 2){
            // Type 2 differs from type 1 only below the header: its boards are laid out two to a
            // row.
            if(boardItemModel.isCategory()){
                
                /*全局小版块类型*/
                convertView = getTopHolder(convertView);
                BoardList1FragmentAdapterHolder topHolder = (BoardList1FragmentAdapterHolder) convertView.getTag();
                topHolder.getCategoryName().setBackgroundResource(resource.getDrawableId("mc_forum_card_bg4"));
                setCategoryValue(convertView, boardItemModel);
                
                /*广告*/
                topHolder.getAdView().setVisibility(View.VISIBLE);
                topHolder.getAdView().showAd("tag", AD_TOP_POSITION, position);
                
            }else if(boardItemModel.isLastModel()){
                
                /*全局小版块列表底部Item*/
                convertView = getDoubleHolder(convertView, boardItemModel.isLastModel());
                // Only models.get(0) and, when present, models.get(1) are shown. Any further
                // elements of the group are not drawn.
                setDoubleBottomView(boardItemModel, convertView, models);
                
            }else{
                
                /*全局两个小版块*/
                convertView = getDoubleHolder(convertView, boardItemModel.isLastModel());
                setDoubleBottomView(boardItemModel, convertView, models);
                
            }
        }
        
        return convertView;
    }
    
    
    /**
     * 设置全局大版块小版块底部布局数据
     * @param boardItemModel
     * @param convertView
     * @param models
     */
    private void setDoubleBottomView(final BoardItemModel boardItemModel, View convertView, final List<BoardItemModel> models) {
        
        /*版块一*/
        BoardList2FragmentAdapterDoubleHolder doubleHolder = (BoardList2FragmentAdapterDoubleHolder) convertView.getTag();
        // The image view is hidden with GONE when the board has no image URL. No request is made
        // in that case.
        if(!StringUtil.isEmpty(boardItemModel.getBoardImg())){
            doubleHolder.getBoardImg1().setVisibility(View.VISIBLE);
            updateBoardImage(doubleHolder.getBoardImg1(), boardItemModel.getBoardImg());
        }else{
            doubleHolder.getBoardImg1().setVisibility(View.GONE);
        }
        String boardName = boardItemModel.getBoardName();
        doubleHolder.getBoardName1().setText(boardName);
        // Today's count is written when positive and cleared otherwise, so a recycled view does
        // not keep the previous board's "(n)" text. The same holds for the second board and the
        // single card.
        if(boardItemModel.getTdPostsNum() > 0){
            doubleHolder.getTodayTotal1().setText("(" + boardItemModel.getTdPostsNum() + ")");
        } else {
            doubleHolder.getTodayTotal1().setText("");
        }
        doubleHolder.getBoardTime1().setText(boardTime(boardItemModel));
        // The listener is replaced on every bind, so a recycled box opens the board it now shows
        // rather than the board it showed before.
        doubleHolder.getBoardItemBox1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TopicListActivity.class);
                // These extra keys are what TopicListActivity receives. The content extra comes
                // from getBoardCotent as that getter is named.
                intent.putExtra("boardId", boardItemModel.getBoardId());
                intent.putExtra("boardName", boardItemModel.getBoardName());
                intent.putExtra("boardChild", boardItemModel.getBoardChild());
                intent.putExtra("boardContent", boardItemModel.getBoardCotent());
                intent.putExtra("moduleModel",  moduleModel);
                context.startActivity(intent);
            }
        });
        
        /*版块二*/
        if(models.size() == 1){
            doubleHolder.getBoardItemBox2().setVisibility(View.INVISIBLE);
        }else{
            doubleHolder.getBoardItemBox2().setVisibility(View.VISIBLE);
            // The second board is bound the same way as the first, with its own image, name,
            // today's count, time and click target.
            final BoardItemModel boardItemModel2 = models.get(1);
            if(!StringUtil.isEmpty(boardItemModel2.getBoardImg())){
                doubleHolder.getBoardImg2().setVisibility(View.VISIBLE);
                updateBoardImage(doubleHolder.getBoardImg2(), boardItemModel2.getBoardImg());
            }else{
                doubleHolder.getBoardImg2().setVisibility(View.GONE);
            }
            String boardName2 = boardItemModel2.getBoardName();
            doubleHolder.getBoardName2().setText(boardName2);
            if(boardItemModel2.getTdPostsNum() > 0){
                doubleHolder.getTodayTotal2().setText("(" + boardItemModel2.getTdPostsNum() + ")");
            } else {
                doubleHolder.getTodayTotal2().setText("");
            }
            doubleHolder.getBoardTime2().setText(boardTime(boardItemModel2));
            doubleHolder.getBoardItemBox2().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TopicListActivity.class);
                    intent.putExtra("boardId", boardItemModel2.getBoardId());
                    intent.putExtra("boardName", boardItemModel2.getBoardName());
                    intent.putExtra("boardChild", boardItemModel2.getBoardChild());
                    intent.putExtra("boardContent", boardItemModel2.getBoardCotent());
                    intent.putExtra("moduleModel", moduleModel);
                    context.startActivity(intent);
                }
            });
        }
        
    }

    /**
     * The image request asks for the "brasanixSmallPreview" format of the URL. The callback may
     * arrive on another thread, so the bitmap is posted to mHandler before it touches the view. A
     * recycled bitmap is skipped, because setting it would fail at draw time.
     */
    private void updateBoardImage(final ImageView boardImg, final String imgUrl) {
        // This sets the ImageView's own tag to the URL string. The row's holder lives on the row
        // view's tag, so the two tags do not clash.
        boardImg.setTag(imgUrl);
        // The request goes out for the formatted URL, but the tag and the later check both use the
        // unformatted imgUrl.
        asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(imgUrl, "brasanixSmallPreview"), 
                new AsyncTaskLoaderImage.BitmapImageCallback() {

                    public void onImageLoaded(final Bitmap bitmap, String url) {
                        // The bitmap is only checked once the Runnable runs on the handler's
                        // thread, so a view that has been rebound in the meantime has already
                        // changed its tag.
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (bitmap != null && !bitmap.isRecycled() && imgUrl.equals(boardImg.getTag())) {
                                    // The view's tag holds the URL last requested for it, so a
                                    // result for an earlier row is not set on a recycled view.
                                    boardImg.setImageBitmap(bitmap);
                                }
                            }
                        });
                        
                    }
                });
        
    }

    /**
     * 设置全局链接布局名称
     * @param convertView
     * @param boardItemModel
     */
    private void setCategoryValue(View convertView, BoardItemModel boardItemModel) {
        BoardList1FragmentAdapterHolder categoryHolder = (BoardList1FragmentAdapterHolder) convertView.getTag();
        // Names shorter than 15 characters are shown whole, and longer ones become their first 14
        // characters plus "...". For example, a 15-character name shows 14 characters then "...",
        // 17 characters in all. getBoardName() is dereferenced, so the model must carry a name.
        if(boardItemModel.getBoardName().length() < 15){
            categoryHolder.getCategoryName().setText(boardItemModel.getBoardName());
        }else{
            categoryHolder.getCategoryName().setText(boardItemModel.getBoardName().substring(0, 14) + "...");
        }
    }

    /**
     * 全局小版块单版块布局数据设置
     * @param convertView
     * @param boardItemModel
     */
    private void setSingleItemValue(View convertView, final BoardItemModel boardItemModel) {
        BoardList2FragmentAdapterSingleHolder singleHolder = (BoardList2FragmentAdapterSingleHolder) convertView.getTag();
        //是否显示版图
        if(!StringUtil.isEmpty(boardItemModel.getBoardImg())){
            // Image visibility is set on every bind, so a recycled card that showed an image hides
            // it when the new board has none.
            singleHolder.getBoardImg().setVisibility(View.VISIBLE);
            updateBoardImage(singleHolder.getBoardImg(), boardItemModel.getBoardImg());
        }else{
            singleHolder.getBoardImg().setVisibility(View.GONE);
        }
        singleHolder.getBoardName().setText(boardItemModel.getBoardName());
        if(boardItemModel.getTdPostsNum() > 0){
            singleHolder.getTodayTotal().setText("(" + boardItemModel.getTdPostsNum() + ")");
        } else {
            singleHolder.getTodayTotal().setText("");
        }
        singleHolder.getBoardTime().setText(boardTime(boardItemModel));
        // Posts and topics fill two text views: 120 posts and 35 topics show as "120" and "/35".
        singleHolder.getBoardPosts().setText(boardItemModel.getPostsTotalNum() + "");
        singleHolder.getTopicTotal().setText("/" + boardItemModel.getTopicTotalNum());
        // The click target here is the whole row view, unlike the double card, where each board
        // box gets its own listener.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TopicListActivity.class);
                intent.putExtra("boardId", boardItemModel.getBoardId());
                intent.putExtra("boardName", boardItemModel.getBoardName());
                intent.putExtra("boardChild", boardItemModel.getBoardChild());
                intent.putExtra("boardContent", boardItemModel.getBoardCotent());
                intent.putExtra("moduleModel", moduleModel);
                context.startActivity(intent);
            }
        });
        
    }

    /**
    * 获取全局版块信息布局
    * @param convertView
    * @return
    */
    private View getTopHolder(View convertView){
        // The list mixes header, single and double layouts, so a recycled view is reused only when
        // its tag holds this exact holder type. Otherwise a fresh layout is inflated.
        if (convertView != null && convertView.getTag() instanceof BoardList1FragmentAdapterHolder) {
            BoardList1FragmentAdapterHolder topItemHodler = (BoardList1FragmentAdapterHolder) convertView.getTag();
            // A reused header view gets its background set again here before getView sets it once
            // more.
            topItemHodler.getCategoryName().setBackgroundResource(resource.getDrawableId("mc_forum_card_bg4"));
        }else{
            // The layout is inflated without a parent, so the list view supplies the row's layout
            // params when the row is attached.
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_board_list2_fragment_top_item"), null);
            BoardList1FragmentAdapterHolder topItemHodler = new BoardList1FragmentAdapterHolder();
            convertView.setTag(topItemHodler);
            // Child views are looked up only once, when the view is inflated. Later binds read
            // them from the cached holder.
            initTopHolder(convertView, topItemHodler);
        }
        
        return convertView;
    }
    
    /**
    * 获取论坛版块单行信息布局
    *
    * @param convertView
    *
    * @return
    */
    private View getSingleHolder(View convertView, boolean isLastModel){
        
        BoardList2FragmentAdapterSingleHolder singleHodler;
        // Only a view already tagged with the single holder is reused, so a header or double view
        // handed back by the list view is never recast.
        if (convertView != null && convertView.getTag() instanceof BoardList2FragmentAdapterSingleHolder) {
            singleHodler = (BoardList2FragmentAdapterSingleHolder) convertView.getTag();
        }else{
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_board_list2_fragment_single_item"), null);
            singleHodler = new BoardList2FragmentAdapterSingleHolder();
            convertView.setTag(singleHodler);
            initSingleHolder(convertView, singleHodler);
        }
        
        // The last card gets a 13dp bottom margin and the mc_forum_card_bg3 background, and every
        // other card gets no margin and mc_forum_card_bg6. Both branches always write both values
        // because a recycled card may carry the other state.
        if(isLastModel){
            // The cast requires the card's layout to sit inside a LinearLayout, since its layout
            // params must be LinearLayout.LayoutParams.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) singleHodler.getLayout().getLayoutParams();
            lp.bottomMargin = MCPhoneUtil.getRawSize(context, TypedValue.COMPLEX_UNIT_DIP, 13.0F);
            singleHodler.getLayout().setLayoutParams(lp);
            singleHodler.getLayout().setBackgroundResource(resource.getDrawableId("mc_forum_card_bg3"));
        }else{
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) singleHodler.getLayout().getLayoutParams();
            // Converting 0 dip gives 0 pixels whatever the screen density, so this clears any
            // margin left from a last card.
            lp.bottomMargin = MCPhoneUtil.getRawSize(context, TypedValue.COMPLEX_UNIT_DIP, 0);
            singleHodler.getLayout().setLayoutParams(lp);
            singleHodler.getLayout().setBackgroundResource(resource.getDrawableId("mc_forum_card_bg6"));
        }
        
        return convertView;
    }
    
    /**
    * 获取论坛版块单行信息布局
    * @param convertView
    * @return
    */
    private View getDoubleHolder(View convertView, boolean isLastModel){
        
        BoardList2FragmentAdapterDoubleHolder doubleHolder;
        // Same reuse rule as the single card, but keyed on the double holder type.
        if (convertView != null && convertView.getTag() instanceof BoardList2FragmentAdapterDoubleHolder) {
            doubleHolder = (BoardList2FragmentAdapterDoubleHolder) convertView.getTag();
        }else{
            convertView = inflater.inflate(resource.getLayoutId("mc_forum_board_list2_fragment_double_item"), null);
            doubleHolder = new BoardList2FragmentAdapterDoubleHolder();
            convertView.setTag(doubleHolder);
            initDoubleHolder(convertView, doubleHolder);
        }
        
        // Same margin and background switch as the single card, applied to the outer layout of the
        // two-board card.
        if(isLastModel){
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) doubleHolder.getLayout().getLayoutParams();
            lp.bottomMargin = MCPhoneUtil.getRawSize(context, TypedValue.COMPLEX_UNIT_DIP, 13.0F);
            doubleHolder.getLayout().setLayoutParams(lp);
            doubleHolder.getLayout().setBackgroundResource(resource.getDrawableId("mc_forum_card_bg3"));
        }else{
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) doubleHolder.getLayout().getLayoutParams();
            lp.bottomMargin = MCPhoneUtil.getRawSize(context, TypedValue.COMPLEX_UNIT_DIP, 0);
            doubleHolder.getLayout().setLayoutParams(lp);
            doubleHolder.getLayout().setBackgroundResource(resource.getDrawableId("mc_forum_card_bg6"));
        }
        
        return convertView;
    }
    
    /**
     * The board's last-post date; a board with no post yet shows the no-update text, as the
     * single row of the first board style does.
     */
    private String boardTime(BoardItemModel board) {
        // Both the last-post date and the total post count must be positive for a date to show. A
        // date of 0, or a board with 0 posts, shows the no-update text. When both are positive,
        // the date is formatted through MCDateUtil with the "yyyy-MM-dd" pattern.
        return board.getLastPostsDate() > 0L && board.getPostsTotalNum() > 0
                ? MCDateUtil.convertTime(context, board.getLastPostsDate(), resource, "yyyy-MM-dd")
                : resource.getString("mc_forum_board_no_update");
    }

    /**
    * 初始化大版块信息布局
    *
    * @param convertView
    * @param topHolder
    */
    private void initTopHolder(View convertView, BoardList1FragmentAdapterHolder topHolder) {
        // Holds the category text and the ad box. getView reads the ad box each time a header is
        // bound.
        topHolder.setCategoryName((TextView) convertView.findViewById(resource.getViewId("mc_forum_board_category_name_text")));
        topHolder.setAdView((AdView)convertView.findViewById(resource.getViewId("mc_ad_box")));
    }
    
    /**
    * 初始化论坛版块单行信息布局
    *
    * @param convertView
    * @param singleHodler
    */
    private void initSingleHolder(View convertView, BoardList2FragmentAdapterSingleHolder singleHodler) {
        // Every id is resolved by name through MCResource, so each name must match a view in the
        // single-item layout or the holder field is left null.
        singleHodler.setBoardImg((ImageView) convertView.findViewById(resource.getViewId("mc_forum_board_img")));
        singleHodler.setBoardName((TextView) convertView.findViewById(resource.getViewId("mc_forum_board_name_text")));
        singleHodler.setTodayTotal((TextView) convertView.findViewById(resource.getViewId("mc_forum_today_total_text")));
        singleHodler.setBoardTime((TextView) convertView.findViewById(resource.getViewId("mc_forum_board_time_text")));
        singleHodler.setBoardPosts((TextView) convertView.findViewById(resource.getViewId("mc_forum_board_posts_text")));
        singleHodler.setTopicTotal((TextView) convertView.findViewById(resource.getViewId("mc_forum_board_topic_total_text")));
        // This box is the view whose margin and background getSingleHolder switches for the last
        // card.
        singleHodler.setLayout((LinearLayout)convertView.findViewById(resource.getViewId("mc_forum_single_box")));
    }
    
    /**
    * 初始化论坛版块单行信息布局
    * @param convertView
    * @param doubleHolder
    */
    private void initDoubleHolder(View convertView, BoardList2FragmentAdapterDoubleHolder doubleHolder) {
        // The outer layout is the view whose margin and background getDoubleHolder switches. The
        // two item boxes are the click targets and visibility targets used in setDoubleBottomView.
        doubleHolder.setLayout((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_board_layout")));
        doubleHolder.setBoardItemBox1((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_board_item_box1")));
        doubleHolder.setBoardImg1((ImageView)convertView.findViewById(resource.getViewId("mc_forum_board_img1")));
        doubleHolder.setBoardName1((TextView) convertView.findViewById(resource.getViewId("mc_forum_board_name_text1")));
        doubleHolder.setTodayTotal1((TextView) convertView.findViewById(resource.getViewId("mc_forum_today_total_text1")));
        doubleHolder.setBoardTime1((TextView) convertView.findViewById(resource.getViewId("mc_forum_board_time_text1")));
        // The second board's views mirror the first's, with the suffix 2 on each resource name.
        doubleHolder.setBoardItemBox2((LinearLayout) convertView.findViewById(resource.getViewId("mc_forum_board_item_box2")));
        doubleHolder.setBoardImg2((ImageView)convertView.findViewById(resource.getViewId("mc_forum_board_img2")));
        doubleHolder.setBoardName2((TextView) convertView.findViewById(resource.getViewId("mc_forum_board_name_text2")));
        doubleHolder.setTodayTotal2((TextView) convertView.findViewById(resource.getViewId("mc_forum_today_total_text2")));
        doubleHolder.setBoardTime2((TextView) convertView.findViewById(resource.getViewId("mc_forum_board_time_text2")));
    }
    
}
