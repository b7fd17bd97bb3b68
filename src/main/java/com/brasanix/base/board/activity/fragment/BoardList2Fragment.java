/*
 * Shows the forum's boards as rows of grouped items in a pull-to-refresh list under a search
 * header that cannot be selected. Loads start only in onRefreshs, which runs from the list's
 * refresh listener. It cancels the previous GetBoardListTask and starts a new one, while
 * initWidgetActions and loadDataByNet request refreshes through pullToRefreshListView.onRefresh().
 * The task reads isLocal to choose between getBoardList2ByLocal and getBoardList2ByNet. Its
 * onPostExecute either shows an error carried by the first item or gives the nested list to the
 * adapter. adPosition, parsed from a string resource, is passed to the adapter.
 */
package com.brasanix.base.board.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.fragment.BaseFragment;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.view.MCHeaderSearchView;
import com.brasanix.base.activity.widget.pulltorefresh.PullToRefreshListView;
import com.brasanix.base.board.activity.fragment.adapter.BoardList2FragmentAdapter;
import com.brasanix.forum.android.model.BoardItemModel;
import com.brasanix.forum.android.service.BoardService;
import com.brasanix.forum.android.service.impl.BoardServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BoardList2Fragment extends BaseFragment implements MCConstant{

    private PullToRefreshListView pullToRefreshListView;
    private BoardList2FragmentAdapter adapter;

    private List<List<BoardItemModel>> list;

    private GetBoardListTask getBoardListTask;

    private BoardService boardService;

    private boolean isLocal = true;

    protected int adPosition;

    @Override
    protected void initData() {
        super.initData();
        boardService = new BoardServiceImpl(activity);
        list = new ArrayList<List<BoardItemModel>>();
        // new Integer(String) parses the resource text as a decimal int and throws
        // NumberFormatException if it is not one, so initData fails.
        adPosition = new Integer(mcResource.getString("mc_forum_board_list_postion"));
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater
                .inflate(mcResource.getLayoutId("mc_forum_board_list2_fragment"), null);
        view.setBackgroundResource(mcResource.getDrawableId("mc_forum_bg1"));
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(mcResource
                .getViewId("mc_forum_lv"));

        initSearchView();

        // Both list and adPosition come from initData and must be set before this constructor
        // call.
        adapter = new BoardList2FragmentAdapter(activity, asyncTaskLoaderImage, mHandler, list,
                inflater, moduleModel, adPosition);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.removeFooterLayout();
        return view;
    }

    private void initSearchView() {
        MCHeaderSearchView mcHeaderSearchView = new MCHeaderSearchView(activity, 13, "mc_forum_bg1");
        // Passing null data and false for isSelectable keeps the search header from being
        // clickable as a list item.
        pullToRefreshListView.addHeaderView(mcHeaderSearchView,null,false);
    }

    @Override
    protected void initWidgetActions() {
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When isHand is true, this refresh and all later ones use the network source;
                // only initWidgetActions sets the flag back to true.
                if(pullToRefreshListView.isHand()){
                    isLocal = false;
                }
                onRefreshs();
            }
        });
        isLocal = true;
        // isLocal is forced true before the first refresh, so the first load uses
        // getBoardList2ByLocal.
        pullToRefreshListView.onRefresh();
        pullToRefreshListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                return false;
            }
        });
    }

    private void onRefreshs() {
        if(getBoardListTask != null){
            getBoardListTask.cancel(true);
        }
        getBoardListTask = new GetBoardListTask();
        getBoardListTask.execute();
    }

    private class GetBoardListTask extends AsyncTask<Boolean, Void, List<List<BoardItemModel>>> {

        @Override
        protected List<List<BoardItemModel>> doInBackground(Boolean... params) {
            if (isLocal) {
                // The field is rebound on the background thread to whatever the service returns,
                // even when that result is null or carries an error.
                list = boardService.getBoardList2ByLocal();
            } else {
                list = boardService.getBoardList2ByNet();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<List<BoardItemModel>> result) {
            pullToRefreshListView.onRefreshComplete(true);
            if (result != null && !result.isEmpty()) {
                // For example, [[item with error "-1"]] shows the JSON error text, and any other
                // non-empty code such as "3" shows MCForumErrorUtil's conversion. In both cases
                // the adapter keeps its old list.
                if (result.get(0) != null && result.get(0).size() > 0
                        && result.get(0).get(0) != null
                        && !StringUtil.isEmpty(result.get(0).get(0).getErrorCode())) {
                    if (result.get(0).get(0).getErrorCode().equals("-1")) {
                        Toast.makeText(activity,
                                mcResource.getString("mc_forum_json_error"),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, MCForumErrorUtil.convertErrorCode(activity, result.get(0).get(0).getErrorCode()),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    list = result;
                    adapter.setList(result);
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(activity, getString(mcResource.getStringId("mc_forum_no_board")), Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    public void loadDataByNet() {
        isLocal = false;
        // The null check covers calls made before initViews has created the list; isLocal stays
        // false either way, so the next refresh uses the network.
        if (pullToRefreshListView != null) {
            pullToRefreshListView.onRefresh();
        }
    }
}
