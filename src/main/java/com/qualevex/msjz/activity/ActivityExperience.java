/*
 * Shows the user's summaries as a paged list, loaded 20 at a time through HttpGetSummaryList. Each
 * successful response appends items, advances pageIndex, and adds or removes the load-more footer.
 * The footer's doLoadData callback requests the next page. Tapping an item or the add button opens
 * ActivityEditReview for a result, and RESULT_OK from it reloads the list from page 0.
 */
package com.qualevex.msjz.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.adapter.AdapterExperienceList;
import com.qualevex.msjz.asynctask.HttpGetSummaryList;
import com.qualevex.msjz.asynctask.HttpRequestBaseTask;
import com.qualevex.msjz.asynctask.ModelHttpFailed;
import com.qualevex.msjz.control.LoadMoreListView;
import com.qualevex.msjz.model.ModelSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * 经验总结列表
 *
 */
public class ActivityExperience extends ActivityFrame {

    private LoadMoreListView listView;
    private AdapterExperienceList adapter;
    /**
     * Backing list shared with the adapter; responses append to it, so the adapter is notified
     * after each change.
     */
    private List<ModelSummary> mItems;
    /**
     * Zero-based index of the next page to request; it starts at 0 as a field default and rises by
     * one per successful response.
     */
    private int pageIndex;

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.activity_experience);
    }

    @Override
    protected void initValues() {
        mItems = new ArrayList<ModelSummary>();
        adapter = new AdapterExperienceList(mItems, mActivityFrame);
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("经验总结");
    }

    @Override
    protected void initOver() {
        startRequest();
    }

    @Override
    protected void setListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                if (position >= mItems.size()) {//最后一个为加载更多项
                    return;
                }

                ModelSummary summary = mItems.get(position);
                Intent intent = new Intent(mActivityFrame,
                        ActivityEditReview.class);
                intent.putExtra(ActivityEditReview.SUMMARY, summary);
                // Opened without FROM_EDIT, so the edit screen saves or deletes on the server
                // itself and answers RESULT_OK.
                startActivityForResult(intent, CODE_EDIT);

            }
        });

        listView.setOnLoadMoreListViewListener(new LoadMoreListView.OnLoadMoreListViewListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void doLoadData() {
                startRequest();
            }
        });

        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivityFrame,
                        ActivityEditReview.class);
                startActivityForResult(intent, CODE_EDIT);
            }
        });
    }

    /**
     * One request code for both the item and add launches, so a single reload path handles edits,
     * deletions and new entries.
     */
    public static final int CODE_EDIT = 0x111;

    private void startRequest() {
        // The empty view shows a loading state while the request runs.
        listView.setEmptyViewPbLoading();
        HttpGetSummaryList.runTask(pageIndex, 20,
                new HttpRequestBaseTask.OnHttpRequestListener<List<ModelSummary>>() {

                    @Override
                    public void responseSuccess(List<ModelSummary> obj,
                            HttpRequestBaseTask<List<ModelSummary>> task) {
                        listView.setVisibility(View.VISIBLE);
                        // A full page suggests more remain. For example, 20 items on page 0 add
                        // the footer and move pageIndex to 1, while 7 items remove the footer, so
                        // no further load is offered.
                        if (obj.size() >= 20) {
                            listView.addFooterLoadMore();
                        } else {
                            listView.removeFooterLoadMore();
                        }

                        mItems.addAll(obj);
                        adapter.notifyDataSetChanged();
                        // Advanced only on success, so a failed page is requested again with the
                        // same index.
                        pageIndex++;
                        listView.setEmptyViewEmpty();
                        // This closes the refresh dialog opened in onActivityResult; the first
                        // load opens none.
                        dismissProgressDialog();
                    }

                    @Override
                    public void responseFailed(ModelHttpFailed error,
                            Object task) {
                        // Failure leaves pageIndex and mItems untouched and offers a refresh
                        // instead.
                        listView.setEmptyViewRefresh();
                        listView.showRefresh();
                        dismissProgressDialog();
                    }

                    @Override
                    public void responseException(Exception e, Object task) {
                        listView.setEmptyViewRefresh();
                        listView.showRefresh();
                        dismissProgressDialog();
                    }

                    @Override
                    public void responseSuccess(List<ModelSummary> obj) {
                    }
                });
    }

    @Override
    protected void setAdapters() {
        listView.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CODE_EDIT && resultCode == RESULT_OK) {//修改刷新
            showProgressDialog("正在刷新...", null);
            // Reset the page and clear items before requesting, or the reloaded page would be
            // appended after the old entries. The footer goes too, or the emptied list's layout
            // would load page 0 a second time.
            pageIndex = 0;
            mItems.clear();
            listView.removeFooterLoadMore();
            adapter.notifyDataSetChanged();
            startRequest();
        }
    }
}
