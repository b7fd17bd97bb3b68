/*
 * Shows the forum's board categories under a search header as a grouped list whose groups stay
 * expanded. A single ObtainForumInfoTask fetches a ForumModel, from getForumInfo while isLocal is
 * true and from getForumInfoByNet otherwise. Its onPostExecute puts an ad placeholder before each
 * category, pushes the result into the adapter and expands every group. initWidgetActions loads
 * with isLocal true, while loadDataByNet and onResume (when the cached classification flag is set)
 * switch it to false before calling onRefresh. Ads tagged "tag" are recycled before each rebuild
 * and on destroy.
 */
package com.brasanix.base.board.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.brasanix.ad.android.ui.widget.manager.AdManager;
import com.brasanix.base.activity.constant.MCConstant;
import com.brasanix.base.activity.fragment.BasePullDownListFragment;
import com.brasanix.base.activity.utils.MCForumErrorUtil;
import com.brasanix.base.activity.view.MCHeaderSearchView;
import com.brasanix.base.board.activity.fragment.adapter.BoardList1FragmentAdapter;
import com.brasanix.forum.android.model.BoardCategoryModel;
import com.brasanix.forum.android.model.BoardModel;
import com.brasanix.forum.android.model.ForumModel;
import com.brasanix.forum.android.service.BoardService;
import com.brasanix.forum.android.service.impl.BoardServiceImpl;
import com.brasanix.forum.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BoardList1Fragment extends BasePullDownListFragment implements MCConstant{

    private BoardService boardService;

    private ExpandableListView boardListView;
    private ForumModel forumModel;
    private BoardList1FragmentAdapter boardListFragmentAdapter;

    /**
     * Read by the task in doInBackground, so its value when the task runs decides the source; only
     * initWidgetActions sets it back to true.
     */
    private boolean isLocal = true;

    private ObtainForumInfoTask obtainForumInfoTask;

    @Override
    protected void initData() {
        super.initData();
        boardService = new BoardServiceImpl(activity);
        forumModel = new ForumModel();
        forumModel.setBoardCategoryList(new ArrayList<BoardCategoryModel>());
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(mcResource.getLayoutId("mc_forum_board_list1_fragment"), null);
        initListView(view);
        // The cast requires the list that initListView stores in mListView to be an
        // ExpandableListView.
        boardListView = (ExpandableListView) mListView;

        MCHeaderSearchView mcHeaderSearchView = new MCHeaderSearchView(activity, 10, 8, "mc_forum_bg3");
        // The header is added before setAdapter, an order that older ListView versions require for
        // header views.
        boardListView.addHeaderView(mcHeaderSearchView);

        boardListFragmentAdapter = new BoardList1FragmentAdapter(activity,
                forumModel.getBoardCategoryList(), inflater, moduleModel);
        boardListView.setAdapter(boardListFragmentAdapter);
        return view;
    }

    @Override
    protected void initWidgetActions() {
        //设置全部展开
        boardListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            // Returning true consumes the click so the default toggle never runs; a tap can expand
            // a collapsed group but never collapses one.
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                if (!parent.isGroupExpanded(groupPosition)) {
                    parent.expandGroup(groupPosition);
                }
                return true;
            }
        });
        boardListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Any collapse that still happens is undone at once, keeping every group open.
                if (!boardListView.isGroupExpanded(groupPosition)) {
                    boardListView.expandGroup(groupPosition);
                }
            }
        });
        isLocal = true;
        onRefresh();
        boardListView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                // Returning false lets the list still handle the touch after the keyboard is
                // hidden.
                return false;
            }
        });
    }

    @Override
    public void onRefresh() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so cancelling the
        // previous task keeps an older fetch from overwriting newer results.
        if(obtainForumInfoTask != null){
            obtainForumInfoTask.cancel(true);
        }
        obtainForumInfoTask = new ObtainForumInfoTask();
        obtainForumInfoTask.execute();
    }

    private List<BoardCategoryModel> getData(List<BoardCategoryModel> list) {
        // Builds a new list twice the input size with an ad placeholder before each category: [A,
        // B] becomes [ad, A, ad, B]. An empty input yields an empty list.
        List<BoardCategoryModel> boardList = new ArrayList<BoardCategoryModel>();
        for (int i = 0; i < list.size(); i++) {
            BoardCategoryModel model = new BoardCategoryModel();
            model.setBoardList(new ArrayList<BoardModel>());
            // 添加广告设置
            model.setAd(true);
            boardList.add(model);
            boardList.add(list.get(i));
        }
        return boardList;
    }

    private void expandAllView() {
        // Expands groups 0 through getGroupCount()-1; it is called after notifyDataSetChanged so
        // the count reflects the new list.
        int j = boardListFragmentAdapter.getGroupCount();
        for (int i = 0; i < j; i++) {
            boardListView.expandGroup(i);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared after the reload starts, so one flag set causes one network refresh;
        // the adapter is also set on the list view again.
        if (application.getForumCacheData().isSelectClasssificetion()) {
            isLocal = false;
            onRefresh();
            boardListView.setAdapter(boardListFragmentAdapter);
            application.getForumCacheData().setSelectClasssificetion(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(obtainForumInfoTask != null){
            obtainForumInfoTask.cancel(true);
        }
        AdManager.getInstance().recyclAdByTag("tag");
    }

    private class ObtainForumInfoTask extends AsyncTask<Boolean, Void, ForumModel> {

        @Override
        protected void onPreExecute() {
            onHeadLoading();
        }

        @Override
        protected ForumModel doInBackground(Boolean... params) {

            if (isLocal) {
                return boardService.getForumInfo();
            } else {
                return boardService.getForumInfoByNet();
            }
        }

        @Override
        protected void onPostExecute(ForumModel result) {
            endUpdate();
            if (result != null) {
                if (!StringUtil.isEmpty(result.getErrorCode())) {
                    // "-1" maps to a parse-error message; other codes to their own message.
                    if (result.getErrorCode().equals("-1")) {
                        Toast.makeText(activity,
                                mcResource.getString("mc_forum_json_error"),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, MCForumErrorUtil.convertErrorCode(activity, result.getErrorCode()),
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    forumModel = result;
                    List<BoardCategoryModel> list = result.getBoardCategoryList();
                    // A null or empty category list leaves the adapter showing its previous data,
                    // though forumModel has already been replaced.
                    if (list != null && list.size() > 0) {
                        // Old ads are recycled before getData adds fresh ad placeholders.
                        AdManager.getInstance().recyclAdByTag("tag");
                        List<BoardCategoryModel> listTemp = getData(list);

                        boardListFragmentAdapter.setBoardCategoryList(listTemp);
                        boardListFragmentAdapter.notifyDataSetInvalidated();
                        boardListFragmentAdapter.notifyDataSetChanged();
                        expandAllView();
                    }
                }
            } else {
                Toast.makeText(activity, getString(mcResource.getStringId("mc_forum_no_board")), Toast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    public void loadDataByNet() {
        isLocal = false;
        onRefresh();
    }

}
