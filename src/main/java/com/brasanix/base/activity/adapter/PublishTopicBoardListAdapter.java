/*
 * Feeds a list of boards to an Android list widget and draws each row as the board's name plus a
 * selection image that shows only when the board is selected. getView builds or reuses a row and
 * caches its name TextView in a holder stored as the row's tag. It also attaches a click listener
 * that makes the tapped board the single selected one, refreshes every row and passes the board to
 * PublishTopicActivity, so the constructor's Context must be that activity.
 */
package com.brasanix.base.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.base.activity.PublishTopicActivity;
import com.brasanix.base.activity.adapter.holder.MentionFriendAdapterHolder;
import com.brasanix.base.activity.utils.MCResource;
import com.brasanix.forum.android.model.BoardModel;

import java.util.List;

public class PublishTopicBoardListAdapter extends BaseAdapter {

    private Context context;
    private List<BoardModel> boardList;
    private LayoutInflater inflater;
    private MCResource forumResource;
    /**
     * Reassigned on every getView call, so it only ever refers to the holder of the row drawn most
     * recently; the click listener never reads it.
     */
    private MentionFriendAdapterHolder holder;

    public List<BoardModel> getBoardList() {
        return boardList;
    }

    /**
     * Replaces the list without notifying observers, so the widget keeps showing the old rows
     * until a notify call runs.
     */
    public void setBoardList(List<BoardModel> boardList) {
        this.boardList = boardList;
    }

    public PublishTopicBoardListAdapter(Context context, List<BoardModel> boardList) {
        super();
        this.context = context;
        this.boardList = boardList;
        inflater = LayoutInflater.from(context);
        this.forumResource = MCResource.getInstance(context);
    }

    @Override
    public int getCount() {
        return boardList.size();
    }

    @Override
    public Object getItem(int position) {
        return boardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final BoardModel boardModel = boardList.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(forumResource.getLayoutId("mc_forum_publish_board_item"), null);
            holder = new MentionFriendAdapterHolder();
            holder.setNameText((TextView) convertView.findViewById(forumResource.getViewId("mc_forum_board_name_text")));
            convertView.setTag(holder);
        } else {
            holder = (MentionFriendAdapterHolder) convertView.getTag();
        }
        // Covers a recycled row whose tag is null by building a fresh row and holder, so the name
        // lookup below has a view to write to.
        if (holder == null) {
            convertView = inflater.inflate(forumResource.getLayoutId("mc_forum_publish_board_item"), null);
            holder = new MentionFriendAdapterHolder();
            holder.setNameText((TextView) convertView.findViewById(forumResource.getViewId("mc_forum_board_name_text")));
            convertView.setTag(holder);
        }
        ImageView selectImg = (ImageView) convertView.findViewById(forumResource.getViewId("mc_forum_select_board_image"));
        holder.getNameText().setText(boardModel.getBoardName());
        if (!boardModel.isSelected()) {
            selectImg.setVisibility(View.GONE);
        } else {
            selectImg.setVisibility(View.VISIBLE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // With boards of ids 1, 2 and 3 and a tap on 2, boards 1 and 3 are cleared and the
                // tapped model is set, so after the refresh only row 2 shows its image. Any other
                // entry that shares the tapped id keeps its flag.
                for (int i = 0; i < boardList.size(); i++) {
                    if (boardList.get(i).getBoardId() != boardModel.getBoardId()) {
                        boardList.get(i).setSelected(false);
                    } else {
                        boardModel.setSelected(true);
                    }
                }

                notifyDataSetInvalidated();
                notifyDataSetChanged();
                PublishTopicActivity activity = (PublishTopicActivity) context;
                activity.updateView(boardModel);
            }

        });

        return convertView;
    }

}
