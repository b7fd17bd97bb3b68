/*
 * Backs a list view of boards in which each row is a list of BoardItemModel, and the first model's
 * category type picks the row layout. Type 2 gives a two-cell row showing up to two boards; type 1
 * gives a row showing one board. getView gets a usable view from getDoubleBoardView or
 * getSingleBoardView, then fills it with setDoubleItemValue or setSingleItemValue. Each cell shows
 * an image, a name, a today count and a last-post date, and a tap starts TopicListActivity with
 * that board's extras. Images load through updateBoardImage, which posts each result to mHandler
 * and applies it only if the ImageView still carries that request's URL as its tag.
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

import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.board.activity.fragment.adapter.holder.BoardChildList2FragmentAdapterSingleHolder;
import com.brasanix.base.board.activity.fragment.adapter.holder.BoardList2FragmentAdapterDoubleHolder;
import com.brasanix.base.topic.list.activity.TopicListActivity;
import com.brasanix.forum.android.model.BoardItemModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

public class BoardChildList2FragmentAdapter extends BaseAdapter {

    /**
     * One entry per row: a type-2 row reads elements 0 and 1 and ignores any later ones, and a
     * type-1 row reads element 0 only.
     */
    private List<List<BoardItemModel>> list;

    private Context context;

    private MCResource resource;

    private LayoutInflater inflater;

    /**
     * Looked up once in the constructor and put into every TopicListActivity intent this adapter
     * starts.
     */
    private ModuleModel moduleModel;

    private AsyncTaskLoaderImage asyncTaskLoaderImage;

    /**
     * Image callbacks post through this handler, so setImageBitmap runs on the handler's thread
     * and not on the loader's callback thread.
     */
    private Handler mHandler;

    /**
     * Only stored and returned here; nothing in this adapter reads it.
     */
    private long boardId;

    public long getBoardId() {
        return boardId;
    }

    public void setBoardId(long boardId) {
        this.boardId = boardId;
    }

    public BoardChildList2FragmentAdapter(Context context, Handler mHandler,
            AsyncTaskLoaderImage asyncTaskLoaderImage,
            List<List<BoardItemModel>> list) {
        this.context = context;
        this.list = list;
        this.mHandler = mHandler;
        this.asyncTaskLoaderImage = asyncTaskLoaderImage;
        // Fetched by module type 2 once, so every click listener made later sends the same module
        // object.
        moduleModel = ForumApplication.getInstance().getModuleByType(2);
        resource = MCResource.getInstance(this.context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position itself, so it does not follow a board when rows move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null or empty row, or a first model whose category type is neither 1 nor 2, binds
        // nothing and returns convertView as it came in.
        List<BoardItemModel> models = list.get(position);
        if (models != null && !models.isEmpty()) {

            BoardItemModel boardItemModel = models.get(0);

            // Only the first model's type is checked, so a row is treated as all double or all
            // single.
            if (boardItemModel.getCategoryType() == 2) {
                convertView = getDoubleBoardView(convertView);
                BoardList2FragmentAdapterDoubleHolder holder = (BoardList2FragmentAdapterDoubleHolder) convertView
                        .getTag();

                // The card background depends on where the row sits. With one row it gets bg2, the
                // first of several gets bg7, the last gets bg3 and any other gets bg6. For three
                // rows that is bg7, bg6, bg3. Only the first two branches set the 8 dip top
                // margin.
                if (list.size() == 1) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder
                            .getLayout().getLayoutParams();
                    lp.topMargin = MCPhoneUtil.getRawSize(context,
                            TypedValue.COMPLEX_UNIT_DIP, 8);
                    holder.getLayout().setLayoutParams(lp);
                    holder.getLayout()
                            .setBackgroundResource(
                                    resource.getDrawableId("mc_forum_card_bg2"));
                } else if (position == 0) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder
                            .getLayout().getLayoutParams();
                    lp.topMargin = MCPhoneUtil.getRawSize(context,
                            TypedValue.COMPLEX_UNIT_DIP, 8);
                    holder.getLayout().setLayoutParams(lp);
                    holder.getLayout()
                            .setBackgroundResource(
                                    resource.getDrawableId("mc_forum_card_bg7"));
                } else if (position == list.size() - 1) {
                    holder.getLayout()
                            .setBackgroundResource(
                                    resource.getDrawableId("mc_forum_card_bg3"));
                } else {
                    holder.getLayout()
                            .setBackgroundResource(
                                    resource.getDrawableId("mc_forum_card_bg6"));
                }

                // Runs after the background is chosen, and fills both cells of the holder taken
                // from the view's tag.
                setDoubleItemValue(holder, models);
            } else if (boardItemModel.getCategoryType() == 1) {
                convertView = getSingleBoardView(convertView);
                setSingleItemValue(convertView, boardItemModel);
            }
        }
        return convertView;
    }

    /**
     * The left cell is always bound from models.get(0); the right cell is bound from models.get(1)
     * only when the row has a second board.
     */
    private void setDoubleItemValue(
            final BoardList2FragmentAdapterDoubleHolder holder,
            List<BoardItemModel> models) {

        final BoardItemModel boardItemModel = models.get(0);
        // An empty image URL hides the ImageView with GONE and starts no load. Otherwise the view
        // is made visible again, since a recycled view may have been hidden by an earlier bind.
        if (!StringUtil.isEmpty(boardItemModel.getBoardImg())) {
            holder.getBoardImg1().setVisibility(View.VISIBLE);
            updateBoardImage(holder.getBoardImg1(),boardItemModel.getBoardImg());
        } else {
            holder.getBoardImg1().setVisibility(View.GONE);
        }

        String boardName = boardItemModel.getBoardName();
        holder.getBoardName1().setText(boardName);

        // The today count is written when it is positive and cleared otherwise, so a recycled
        // view does not keep the text it showed before.
        if (boardItemModel.getTdPostsNum() > 0) {
            holder.getTodayTotal1().setText(
                    "(" + boardItemModel.getTdPostsNum() + ")");
        } else {
            holder.getTodayTotal1().setText("");
        }

        // The last-post date, or the no-update text for a board with no post yet (boardTime).
        holder.getBoardTime1().setText(boardTime(boardItemModel));

        // The listener captures this bind's model, and a later bind replaces it, so a tap always
        // opens the board currently shown.
        holder.getBoardItemBox1().setOnClickListener(new View.OnClickListener() {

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

        // INVISIBLE keeps the second cell's space in the layout, so a lone board in the last row
        // keeps the same width as the boards in full rows.
        if (models.size() == 1) {
            holder.getBoardItemBox2().setVisibility(View.INVISIBLE);
        } else {
            holder.getBoardItemBox2().setVisibility(View.VISIBLE);

            final BoardItemModel boardItemModel2 = models.get(1);
            if (!StringUtil.isEmpty(boardItemModel2.getBoardImg())) {
                holder.getBoardImg2().setVisibility(View.VISIBLE);
                updateBoardImage(holder.getBoardImg2(),boardItemModel2.getBoardImg());
            } else {
                holder.getBoardImg2().setVisibility(View.GONE);
            }

            String boardName2 = boardItemModel2.getBoardName();
            holder.getBoardName2().setText(boardName2);

            if (boardItemModel2.getTdPostsNum() > 0) {
                holder.getTodayTotal2().setText(
                        "(" + boardItemModel2.getTdPostsNum() + ")");
            } else {
                holder.getTodayTotal2().setText("");
            }

            holder.getBoardTime2().setText(boardTime(boardItemModel2));
            holder.getBoardItemBox2().setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context,
                                    TopicListActivity.class);
                            intent.putExtra("boardId",
                                    boardItemModel2.getBoardId());
                            intent.putExtra("boardName",
                                    boardItemModel2.getBoardName());
                            intent.putExtra("boardChild",
                                    boardItemModel2.getBoardChild());
                            intent.putExtra("boardContent",
                                    boardItemModel2.getBoardCotent());
                            intent.putExtra("moduleModel", moduleModel);
                            context.startActivity(intent);
                        }
                    });
        }
    }

    /**
     * Same fields as one cell of the double row, but the whole row view is the click target.
     */
    private void setSingleItemValue(View convertView,
            final BoardItemModel boardItemModel) {
        BoardChildList2FragmentAdapterSingleHolder holder = (BoardChildList2FragmentAdapterSingleHolder) convertView
                .getTag();
        if (!StringUtil.isEmpty(boardItemModel.getBoardImg())) {
            holder.getBoardImg().setVisibility(View.VISIBLE);
            updateBoardImage(holder.getBoardImg(),boardItemModel.getBoardImg());
        } else {
            holder.getBoardImg().setVisibility(View.GONE);
        }

        holder.getBoardName().setText(boardItemModel.getBoardName());
        if (boardItemModel.getTdPostsNum() > 0) {
            holder.getTodayTotal().setText(
                    "(" + boardItemModel.getTdPostsNum() + ")");
        } else {
            holder.getTodayTotal().setText("");
        }

        holder.getBoardTime().setText(boardTime(boardItemModel));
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
     * Returns a view whose tag is a single holder, inflating one when there is no view to reuse or
     * the recycled one belongs to the double layout.
     */
    private View getSingleBoardView(View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(resource
                    .getLayoutId("mc_forum_board_child_list2_fragment_single_item"),
                    null);
            BoardChildList2FragmentAdapterSingleHolder holder = new BoardChildList2FragmentAdapterSingleHolder();
            initBoardChildList2FragmentAdapterSingleHolder(convertView, holder);
            convertView.setTag(holder);
        } else {
            try {
                // The cast is the test. A view made by getDoubleBoardView carries a double holder,
                // so the cast throws and the catch inflates a fresh single view instead of reusing
                // it.
                BoardChildList2FragmentAdapterSingleHolder tag = (BoardChildList2FragmentAdapterSingleHolder) convertView
                        .getTag();
            } catch (ClassCastException e) {
                // The view is inflated with no parent, so the list attaches it itself when getView
                // returns it.
                convertView = inflater.inflate(resource
                        .getLayoutId("mc_forum_board_child_list2_fragment_single_item"),
                        null);
                BoardChildList2FragmentAdapterSingleHolder holder = new BoardChildList2FragmentAdapterSingleHolder();
                initBoardChildList2FragmentAdapterSingleHolder(convertView,
                        holder);
                convertView.setTag(holder);
            }
        }
        return convertView;
    }

    /**
     * Mirror of getSingleBoardView for the two-cell layout. A recycled view whose tag is a single
     * holder fails the cast and is replaced.
     */
    private View getDoubleBoardView(View convertView) {
        if (convertView == null) {
            convertView = inflater.inflate(resource
                    .getLayoutId("mc_forum_board_child_list2_fragment_double_item"),
                    null);
            BoardList2FragmentAdapterDoubleHolder doubleHolder = new BoardList2FragmentAdapterDoubleHolder();

            initBoardList2FragmentAdapterDoubleHolder(convertView, doubleHolder);

            convertView.setTag(doubleHolder);
        } else {
            try {
                BoardList2FragmentAdapterDoubleHolder tag = (BoardList2FragmentAdapterDoubleHolder) convertView
                        .getTag();

            } catch (ClassCastException e) {
                convertView = inflater.inflate(resource
                        .getLayoutId("mc_forum_board_child_list2_fragment_double_item"),
                        null);
                BoardList2FragmentAdapterDoubleHolder doubleHolder = new BoardList2FragmentAdapterDoubleHolder();

                initBoardList2FragmentAdapterDoubleHolder(convertView,
                        doubleHolder);

                convertView.setTag(doubleHolder);
            }
        }
        return convertView;
    }

    /**
     * The board's last-post date; a board with no post yet shows the no-update text, as the
     * first board style does.
     */
    private String boardTime(BoardItemModel board) {
        // Both the date and the total must be positive. For example, a board with lastPostsDate 0,
        // or with a date but postsTotalNum 0, shows the no-update string. A board with both values
        // above zero gets its date formatted with the pattern "yyyy-MM-dd".
        return board.getLastPostsDate() > 0L && board.getPostsTotalNum() > 0
                ? MCDateUtil.convertTime(context, board.getLastPostsDate(), resource, "yyyy-MM-dd")
                : resource.getString("mc_forum_board_no_update");
    }

    /**
     * Looks each child up once per inflation by resource name through MCResource, so later binds
     * read the holder and skip findViewById.
     */
    private void initBoardChildList2FragmentAdapterSingleHolder(
            View convertView, BoardChildList2FragmentAdapterSingleHolder holder) {
        holder.setBoardName((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_name_text")));

        holder.setBoardTime((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_time_text")));

        holder.setTodayTotal((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_today_total_text")));

        holder.setBoardImg((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_board_img")));

    }

    /**
     * Wires the outer card layout, whose margin and background getView sets, and the five views of
     * each of the two cells.
     */
    private void initBoardList2FragmentAdapterDoubleHolder(View convertView,
            BoardList2FragmentAdapterDoubleHolder doubleHolder) {
        doubleHolder.setLayout((LinearLayout) convertView.findViewById(resource
                .getViewId("mc_forum_board_layout")));

        doubleHolder.setBoardItemBox1((LinearLayout) convertView
                .findViewById(resource.getViewId("mc_forum_board_item_box1")));
        doubleHolder.setBoardImg1((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_board_img1")));
        doubleHolder.setBoardName1((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_name_text1")));
        doubleHolder.setTodayTotal1((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_today_total_text1")));
        doubleHolder.setBoardTime1((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_time_text1")));

        doubleHolder.setBoardItemBox2((LinearLayout) convertView
                .findViewById(resource.getViewId("mc_forum_board_item_box2")));
        doubleHolder.setBoardImg2((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_board_img2")));
        doubleHolder.setBoardName2((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_name_text2")));
        doubleHolder.setTodayTotal2((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_today_total_text2")));
        doubleHolder.setBoardTime2((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_time_text2")));
    }
    
    /**
     * Builds the request URL with the small-preview format and starts an asynchronous load whose
     * result may arrive after the view has been rebound.
     */
    private void updateBoardImage(final ImageView boardImg,String imgUrl){
        final String requestUrl = AsyncTaskLoaderImage.formatUrl(imgUrl,
                "brasanixSmallPreview");
        // The tag must be set before loadAsync. The callback compares against it, and a later bind
        // of the same ImageView overwrites it with the newer URL.
        boardImg.setTag(requestUrl);
        asyncTaskLoaderImage.loadAsync(
                requestUrl,
                new AsyncTaskLoaderImage.BitmapImageCallback() {
                    @Override
                    public void onImageLoaded(final Bitmap bitmap, String url) {
                        // The bitmap is applied inside a Runnable on mHandler, not in the callback
                        // itself.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // The view's tag holds the URL of its latest request, so a load
                                // that finishes after the view was rebound is dropped.
                                if (bitmap != null && !bitmap.isRecycled()
                                        && requestUrl.equals(boardImg.getTag())) {
                                    boardImg.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                });        
    }

    /**
     * Returns the adapter's own list reference, so changes made through it change what the adapter
     * shows.
     */
    public List<List<BoardItemModel>> getList() {
        return list;
    }

    /**
     * Only swaps the reference. BaseAdapter does not notify on its own, so the list redraws with
     * the new rows only after notifyDataSetChanged or another refresh.
     */
    public void setList(List<List<BoardItemModel>> list) {
        this.list = list;
    }

}
