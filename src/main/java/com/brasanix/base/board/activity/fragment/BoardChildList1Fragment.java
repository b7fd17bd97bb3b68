/*
 * Shows the child boards of one board as a flat list. Each refresh starts a BoardChildTask that
 * fetches List<BoardModel> for boardId off the main thread. Its onPostExecute then either shows an
 * error toast or gives the list to the adapter. The task is kept in a field so onDestroy can
 * cancel it.
 */
package com.brasanix.base.board.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.board.activity.fragment.adapter.BoardChildList1FragmentAdapter;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.service.impl.BoardServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.List;

public class BoardChildList1Fragment extends BaseBoardChildListFragment {

    private BoardChildList1FragmentAdapter adapter;
    private BoardChildTask boardChildTask;

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // super inflates the layout and sets pullToRefreshListView, so it must run before the
        // adapter is attached; boardId must already have been read by initData, or the adapter
        // receives the default 0.
        super.initViews(inflater, container, savedInstanceState);
        adapter = new BoardChildList1FragmentAdapter(activity);
        adapter.setBoardId(boardId);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.removeFooterLayout();
        return view;
    }

    @Override
    public void onRefreshs() {
        // Each refresh replaces the field with a new task, and only the most recently started one
        // is cancelled in onDestroy.
        boardChildTask = new BoardChildTask();
        boardChildTask.execute();
    }

    class BoardChildTask extends AsyncTask<Void, Void, List<BoardModel>> {


        @Override
        protected List<BoardModel> doInBackground(Void... params) {
            BoardServiceImpl boardService = new BoardServiceImpl(activity);
            return boardService.getBoardChildList(boardId);
        }

        @Override
        protected void onPostExecute(List<BoardModel> result) {
            super.onPostExecute(result);
            pullToRefreshListView.onRefreshComplete(true);
            // The service reports failure through the first element's error code. For example, a
            // one-item list whose item has an error code shows the converted message and leaves
            // the adapter unchanged. A null or empty list shows the no-board message instead.
            if (result != null && result.size() > 0) {
                if (!StringUtil.isEmpty(result.get(0).getErrorCode())) {
                    Toast.makeText(
                            activity,
                            MCForumErrorUtil.convertErrorCode(activity, result.get(0)
                                    .getErrorCode()), Toast.LENGTH_SHORT).show();
                } else {
                    adapter.setBoardChildList(result);
                    adapter.notifyDataSetInvalidated();
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(
                        activity,
                        getString(mcResource.getStringId("mc_forum_no_board")),
                        Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(boardChildTask != null){
            boardChildTask.cancel(true);
        }
    }
}
