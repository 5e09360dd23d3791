/*
 * Shows the user's friend list, fetched through HttpGetUserFriendList, and works in two modes set
 * by a launch extra. In normal mode, tapping a row or the add button opens ActivityEditFriend for
 * a result. A RESULT_OK from that screen reloads the list behind a progress dialog. When started
 * with SELECT_PLAYER true, tapping a row returns that friend to the caller and finishes. The list
 * view's load-more callback and initOver both run the same request, whose success replaces the
 * whole list.
 */
package com.qualevex.msjz.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;

import com.qualevex.msjz.R;
import com.qualevex.msjz.adapter.AdapterFriendList;
import com.qualevex.msjz.asynctask.HttpGetUserFriendList;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.ModelHttpFailed;
import com.qualevex.msjz.control.LoadMoreListView;
import com.qualevex.msjz.model.ModelFriend;

import java.util.ArrayList;
import java.util.List;

/**
 * 麻友管理
 *
 */

public class ActivityFriend extends ActivityFrame {
    private LoadMoreListView listView;
    private AdapterFriendList adapter;
    private List<ModelFriend> mPlayers;
    private Button btnAdd;
    /**
     * Read once in initValues from the SELECT_PLAYER extra and fixed for the activity's lifetime.
     */
    private boolean selectPlayer;
    public static final String SELECT_PLAYER = "selectPlayer";
    /**
     * Extra key under which the chosen ModelFriend is returned; callers must read the result with
     * this constant.
     */
    public static final String PLAYER = "layer";
    /**
     * Shared by the add and edit launches, so either one returning OK triggers a reload.
     */
    public static final int CODE_EDIT_FRIEND = 0x111;
    @Override
    protected void setMyContentView() {
        setContentView(R.layout.activity_friend);
    }

    @Override
    protected void initValues() {
        // The list is filled in place later, by clear then addAll, and is never reassigned after
        // being handed to the adapter.
        mPlayers = new ArrayList<>();
        adapter = new AdapterFriendList(mPlayers, mActivityFrame);
        // Defaults to false, so launches without the extra open the edit flow.
        selectPlayer = getIntent().getBooleanExtra(SELECT_PLAYER, false);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
        btnAdd = (Button) findViewById(R.id.btnAdd);
    }

    @Override
    protected void setValuesForViews() {
        // tvTitle is used without a null check, so activity_friend must contain a view with the id
        // tvTitle.
        tvTitle.setText("麻友管理");
    }

    @Override
    protected void setListeners() {
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivityFrame, ActivityEditFriend.class);
                startActivityForResult(intent, CODE_EDIT_FRIEND);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Ignores rows past the data, such as a load-more footer; with 3 friends, position
                // 3 is the footer and returns at once.
                if ( i >= mPlayers.size() ) {
                    return;
                }
                final ModelFriend friend = mPlayers.get(i);
                if (selectPlayer) {
                    Intent intent = new Intent();
                    // The chosen friend goes back under PLAYER with RESULT_OK, and finish closes
                    // this screen.
                    intent.putExtra(PLAYER, friend);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    final Intent intent = new Intent(mActivityFrame, ActivityEditFriend.class);
                    // Passing the friend under "friend" opens ActivityEditFriend on that entry,
                    // while the add button passes none.
                    intent.putExtra("friend", friend);
                    startActivityForResult(intent, CODE_EDIT_FRIEND);
                }
            }
        });
        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void doLoadData() {
                // Runs the same request as the first load, so the list is replaced with whatever
                // that request returns.
                requestPlayers();
            }
        });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void initOver() {
        // Initial load, started after the adapter has been set.
        requestPlayers();
    }

    private void requestPlayers() {
        // Shows the loading state in the empty view while the request is running.
        listView.setEmptyViewPbLoading();
        HttpGetUserFriendList.runTask(0, new HttpRequestBaseTask.OnHttpRequestListener<List<ModelFriend>>() {
            @Override
            public void responseSuccess(List<ModelFriend> obj, HttpRequestBaseTask<List<ModelFriend>> task) {
                listView.setVisibility(View.VISIBLE);
                // The footer is kept only for a full-sized result: 1000 or more entries adds it,
                // and 999 removes it.
                if (obj.size() >= 1000) {
                    listView.addFooterLoadMore();
                } else {
                    listView.removeFooterLoadMore();
                }
                // Closes the dialog shown by the refresh in onActivityResult; without one, this
                // does nothing.
                dismissProgressDialog();
                mPlayers.clear();
                mPlayers.addAll(obj);
                adapter.notifyDataSetChanged();
                // Switches the empty view to its empty state, which the list shows when zero
                // friends came back.
                listView.setEmptyViewEmpty();
            }

            @Override
            public void responseFailed(ModelHttpFailed failed, Object obj) {
                // On failure, mPlayers keeps its previous entries and the empty view offers a
                // refresh.
                listView.setEmptyViewRefresh();
                listView.showRefresh();
                dismissProgressDialog();
            }

            @Override
            public void responseException(Exception e, Object extra) {
                listView.setEmptyViewRefresh();
                listView.showRefresh();
            dismissProgressDialog();
            }

            // Required by the listener interface; the two-argument responseSuccess above does the
            // work.
            @Override
            public void responseSuccess(List<ModelFriend> obj) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first, so the base class's APK-install check still applies to other request
        // codes.
        if ( requestCode == CODE_EDIT_FRIEND && resultCode == Activity.RESULT_OK ) {
            showProgressDialog("正在刷新数据...", null);
            requestPlayers();
        }
    }
}
