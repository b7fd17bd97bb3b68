/*
 * Binds a list of child BoardModels to rows inflated from a layout that MCResource finds by name.
 * Each row's views are cached in a BoardList1FragmentSingleAdapterHolder kept as the row's tag.
 * getView reuses recycled rows, rewrites every field, and sets a click listener that opens
 * TopicListActivity with the board's id, name, child value, content and the module fetched at
 * construction. Board images load asynchronously and are written back through the handler, but
 * only if the row still waits for the same URL. setBoardChildList replaces the list, and boardId
 * is only stored and returned.
 */
package com.brasanix.base.board.activity.fragment.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.base.activity.application.ForumApplication;
import com.brasanix.base.activity.utils.MCDateUtil;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.base.board.activity.fragment.adapter.holder.BoardList1FragmentSingleAdapterHolder;
import com.brasanix.base.topic.list.activity.TopicListActivity;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ModuleModel;
import com.brasanix.forum.android.util.AsyncTaskLoaderImage;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Flat list of the child boards of one board, one board per row, drawn with the single-board row
 * of the first board list. A tap opens the board's topic list.
 */
public class BoardChildList1FragmentAdapter extends BaseAdapter {

    /**
     * Also used to start TopicListActivity. The click handler sets no task flags, so this must be
     * an Activity context.
     */
    private Context context;

    private LayoutInflater inflater;

    private MCResource resource;

    /**
     * Starts empty, so getCount is 0 until a list is set; if setBoardChildList were given null,
     * getCount would throw.
     */
    private List<BoardModel> boardChildList;

    private ModuleModel moduleModel;

    /**
     * Created on the thread that builds the adapter, so the adapter must be built on the UI thread
     * for the posted image updates to run there.
     */
    private Handler mHandler;

    private AsyncTaskLoaderImage asyncTaskLoaderImage;

    /**
     * Kept for callers; nothing in the adapter reads it.
     */
    private long boardId;

    public BoardChildList1FragmentAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.resource = MCResource.getInstance(context);
        this.boardChildList = new ArrayList<BoardModel>();
        // The board module is attached to every TopicListActivity intent, as in the other child
        // board list.
        this.moduleModel = ForumApplication.getInstance().getModuleByType(2);
        this.mHandler = new Handler();
        this.asyncTaskLoaderImage = AsyncTaskLoaderImage.getInstance(context);
    }

    public long getBoardId() {
        return boardId;
    }

    public void setBoardId(long boardId) {
        this.boardId = boardId;
    }

    public List<BoardModel> getBoardChildList() {
        return boardChildList;
    }

    /**
     * Only swaps the reference; the caller notifies the list.
     */
    public void setBoardChildList(List<BoardModel> boardChildList) {
        this.boardChildList = boardChildList;
    }

    @Override
    public int getCount() {
        return boardChildList.size();
    }

    @Override
    public BoardModel getItem(int position) {
        return boardChildList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The board id serves as the row id.
        return boardChildList.get(position).getBoardId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BoardList1FragmentSingleAdapterHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout params of the row's root in the XML are
            // not applied.
            convertView = inflater.inflate(resource
                    .getLayoutId("mc_forum_board_list1_fragment_single_item"), null);
            holder = new BoardList1FragmentSingleAdapterHolder();
            initHolder(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (BoardList1FragmentSingleAdapterHolder) convertView.getTag();
        }

        // Final so that the click listener keeps the board bound here.
        final BoardModel boardModel = getItem(position);
        updateBoard(holder, boardModel);

        // Each bind replaces the previous listener, so a recycled row opens the board it now
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TopicListActivity.class);
                intent.putExtra("boardId", boardModel.getBoardId());
                intent.putExtra("boardName", boardModel.getBoardName());
                intent.putExtra("boardChild", boardModel.getBoardChild());
                intent.putExtra("boardContent", boardModel.getBoardContent());
                intent.putExtra("moduleModel", moduleModel);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private void initHolder(View convertView, BoardList1FragmentSingleAdapterHolder holder) {
        holder.setBoardNameText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_name_text")));
        holder.setBoardTimeText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_board_time_text")));
        holder.setTodayTotalText((TextView) convertView.findViewById(resource
                .getViewId("mc_forum_today_total_text")));
        holder.setBoardImg((ImageView) convertView.findViewById(resource
                .getViewId("mc_forum_board_img")));
    }

    /**
     * Every field is written on each bind, so a recycled row shows nothing of the board it held
     * before.
     */
    private void updateBoard(BoardList1FragmentSingleAdapterHolder holder, BoardModel boardModel) {
        holder.getBoardNameText().setText(boardModel.getBoardName());
        // Zero and negative counts both show as 0.
        if (boardModel.getTodayPostsNum() > 0) {
            holder.getTodayTotalText().setText("" + boardModel.getTodayPostsNum());
        } else {
            holder.getTodayTotalText().setText("0");
        }

        // The last post time is shown only when there is a date and at least one post; otherwise
        // the no-update text is shown.
        if (boardModel.getLastPostsDate() > 0L && boardModel.getPostsTotalNum() > 0) {
            holder.getBoardTimeText().setText(
                    resource.getString("mc_forum_board_last_update")
                            + MCDateUtil.convertTime(context, boardModel.getLastPostsDate(),
                                    resource, "yyyy-MM-dd"));
        } else {
            holder.getBoardTimeText().setText(resource.getString("mc_forum_board_no_update"));
        }

        if (!StringUtil.isEmpty(boardModel.getBoardImg())) {
            holder.getBoardImg().setVisibility(View.VISIBLE);
            updateBoardImage(holder.getBoardImg(), boardModel.getBoardImg());
        } else {
            // GONE rather than INVISIBLE, so rows without an image give up the space.
            holder.getBoardImg().setVisibility(View.GONE);
        }
    }

    private void updateBoardImage(final ImageView boardImg, final String imgUrl) {
        // Cleared first so a recycled row does not show the previous board's picture while the new
        // one loads.
        boardImg.setImageDrawable(null);
        // The tag records the URL this view now waits for, and the callback checks it before
        // setting a bitmap.
        boardImg.setTag(imgUrl);
        asyncTaskLoaderImage.loadAsync(AsyncTaskLoaderImage.formatUrl(imgUrl, "brasanixSmallPreview"),
                new AsyncTaskLoaderImage.BitmapImageCallback() {

                    @Override
                    public void onImageLoaded(final Bitmap bitmap, String url) {
                        // The loader may answer off the UI thread, so the view is set through the
                        // handler.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                // Answers for a URL the row no longer waits for are dropped, and
                                // so are null or recycled bitmaps.
                                if (bitmap != null && !bitmap.isRecycled()
                                        && imgUrl.equals(boardImg.getTag())) {
                                    boardImg.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                });
    }
}
