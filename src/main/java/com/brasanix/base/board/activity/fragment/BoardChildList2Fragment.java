/*
 * Shows the child boards of one board as rows of grouped items. The adapter is built over a list
 * created in initData. Each refresh runs a BoardChildTask that fetches List<List<BoardItemModel>>
 * for boardId. Its onPostExecute either shows an error toast or replaces the adapter's list, and
 * onDestroy cancels the last started task.
 */
package com.brasanix.base.board.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brasanix.base.board.activity.fragment.adapter.BoardChildList2FragmentAdapter;
import com.brasanix.forum.android.model.BoardItemModel;
import com.brasanix.forum.android.service.impl.BoardServiceImpl;
import com.brasanix.forum.android.util.MCPhoneUtil;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BoardChildList2Fragment extends BaseBoardChildListFragment {

    private BoardChildList2FragmentAdapter adapter;
    private List<List<BoardItemModel>> list;
    private BoardChildTask boardChildTask;


    @Override
    protected void initData() {
        super.initData();
        // Created here because initViews passes this list to the adapter constructor; if initViews
        // ran first the adapter would receive null.
        list = new ArrayList<List<BoardItemModel>>();
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = super.initViews(inflater, container, savedInstanceState);
        view.setBackgroundResource(mcResource.getDrawableId("mc_forum_bg1"));
        adapter = new BoardChildList2FragmentAdapter(activity, mHandler, asyncTaskLoaderImage, list);
        // Applies the same horizontal inset, getRawSize(activity, 1, 8), on the left and right,
        // with no vertical padding.
        pullToRefreshListView.setPadding(MCPhoneUtil.getRawSize(activity, 1, 8), 0,
                MCPhoneUtil.getRawSize(activity, 1, 8), 0);
        pullToRefreshListView.setAdapter(adapter);
        adapter.setBoardId(boardId);
        pullToRefreshListView.removeFooterLayout();
        return view;
    }

    @Override
    public void onRefreshs() {
        boardChildTask = new BoardChildTask();
        boardChildTask.execute();
    }

    class BoardChildTask extends AsyncTask<Void, Void, List<List<BoardItemModel>>> {

        @Override
        protected List<List<BoardItemModel>> doInBackground(Void... params) {
            BoardServiceImpl boardService = new BoardServiceImpl(activity);
            return boardService.getBoardChildList2(boardId);
        }

        @Override
        protected void onPostExecute(List<List<BoardItemModel>> result) {
            pullToRefreshListView.onRefreshComplete(true);
            // Only the first item of the first group can carry an error. For example, [[item with
            // error code "5"], ...] shows the raw code "5" as a toast, without converting it. A
            // null first group or an empty first group is treated as data and published.
            if (result != null && !result.isEmpty()) {
                if(result.get(0) != null){
                    if (!result.get(0).isEmpty() && result.get(0).get(0) != null && !StringUtil.isEmpty(result.get(0).get(0).getErrorCode())) {
                        Toast.makeText(activity, result.get(0).get(0).getErrorCode(), Toast.LENGTH_SHORT).show();
                    }else{
                        // The field is rebound to the result as well as passed to the adapter, so
                        // later reads of list see the same object the adapter shows.
                        list = result;
                        adapter.setList(result);
                        adapter.notifyDataSetChanged();
                    }
                }else{
                    list = result;
                    adapter.setList(result);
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
