/*
 * A ListView with two parts: an empty-state overlay (spinner, empty text, retry text) placed
 * beside the list in its parent, and a footer that pages in more data. Callers drive it with
 * addFooterLoadMore when more pages exist, showRefresh when a page load fails,
 * removeFooterLoadMore when paging ends, and the setEmptyView methods for the first load. Scroll
 * events are passed on to the registered listener. Its doLoadData is called from the retry text,
 * the footer retry button and the scroll check. Without a listener no load is requested, though
 * some visibility changes still happen.
 */
package com.qualevex.msjz.control;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualevex.msjz.R;
import com.qualevex.msjz.app.MyApp;
import com.qualevex.msjz.util.BusinessUtil;

public class LoadMoreListView extends ListView {
    private Handler handler = new Handler();
    private View footerLoadMore;
    private View llLoadingMore;
    private ProgressBar pbLoadingMore;
    private Button btnRefresh;
    private TextView tvEmpty;
    private TextView tvRefresh;
    private ProgressBar pbLoading;
    private OnLoadMoreListViewListener onLoadMoreListViewListener;
    /**
     * Time of the last addFooterLoadMore call in milliseconds; onScroll ignores the footer for 100
     * ms after it, so re-adding the footer does not at once fire another load.
     */
    private long lastAddFooterTime;

    public LoadMoreListView(Context context) {
        super(context);
        init();
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFooterDividersEnabled(false);
        // Inflated with the application context and no parent; it is attached to the list's parent
        // later.
        final View emptyView = LayoutInflater.from(MyApp.mInstance).inflate(R.layout.view_list_empty_view, null);
        tvEmpty = (TextView) emptyView.findViewById(R.id.tvEmpty);
        tvRefresh = (TextView) emptyView.findViewById(R.id.tvRefresh);
        tvRefresh.setText(Html.fromHtml("加载失败,点击重试"));
        pbLoading = (ProgressBar) emptyView.findViewById(R.id.pbLoading);

        if (BusinessUtil.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {
            pbLoading.setIndeterminateTintList(ColorStateList.valueOf(MyApp.mInstance.getResources().getColor(R.color.selected_color)));
        }
        tvEmpty.setOnClickListener(null);
        tvRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLoadMoreListViewListener != null) {
                    setEmptyViewPbLoading();
                    onLoadMoreListViewListener.doLoadData();
                }
            }
        });

        // Posted because getParent is still null while the constructor runs; by the time this runs
        // the list must sit in a ViewGroup, and the empty view is added as that parent's last
        // child.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) getParent();
                int pos = parent.getChildCount();
                parent.addView(emptyView, pos, new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            }
        });

        // This footer stays attached for the list's life, and footerLoadMore is added after it, so
        // the load-more footer always sits below it.
        View footerTemp = LayoutInflater.from(MyApp.mInstance).inflate(R.layout.view_list_temp_footer, null);
        addFooterView(footerTemp);

        footerLoadMore = LayoutInflater.from(MyApp.mInstance).inflate(R.layout.view_list_load_more_footer, null);
        llLoadingMore = footerLoadMore.findViewById(R.id.llLoadingMore);
        pbLoadingMore = (ProgressBar) footerLoadMore.findViewById(R.id.pbLoadingMore);

        if (BusinessUtil.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {
            pbLoadingMore.setIndeterminateTintList(ColorStateList.valueOf(MyApp.mInstance.getResources().getColor(R.color.selected_color)));
        }

        // An empty listener makes the footer consume taps itself, so tapping it outside the retry
        // button does nothing.
        footerLoadMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnRefresh = (Button) footerLoadMore.findViewById(R.id.btnRefresh);
        btnRefresh.setText(Html.fromHtml("加载失败,点击重试"));
        // Retry hides the button and shows the spinner before reloading; a visible spinner also
        // makes onScroll return, so the page is not requested twice.
        btnRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                btnRefresh.setVisibility(GONE);
                llLoadingMore.setVisibility(VISIBLE);
                if (onLoadMoreListViewListener != null) {
                    onLoadMoreListViewListener.doLoadData();
                }
            }
        });
        setOnScrollListener(scrollListener);
    }

    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (onLoadMoreListViewListener != null) {
                onLoadMoreListViewListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (onLoadMoreListViewListener != null) {
                onLoadMoreListViewListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            // Scroll positions are not checked: any onScroll callback starts a load once the
            // footer is attached, neither spinner nor retry button is showing, and 100 ms have
            // passed.
            if (footerLoadMore.getParent() == null) {
                return;
            }
            if (llLoadingMore.getVisibility() == VISIBLE) {
                return;
            }
            if (btnRefresh.getVisibility() == VISIBLE) {
                return;
            }
            // Example: footer added at t=1000, onScroll at 1050 gives 50 < 100 and returns; at
            // 1100 the load proceeds.
            if (System.currentTimeMillis() - lastAddFooterTime < 100) {
                return;
            }
            // The spinner is shown before doLoadData, so a re-entrant onScroll stops at the
            // visibility check above.
            llLoadingMore.setVisibility(VISIBLE);
            if (onLoadMoreListViewListener != null) {
                onLoadMoreListViewListener.doLoadData();
            }
        }
    };

    /**
     * Resets the footer to idle, with spinner and button both hidden, which is the state onScroll
     * needs to start the next load. Removing first keeps the footer from being added twice when it
     * is already attached.
     */
    public void addFooterLoadMore() {
        lastAddFooterTime = System.currentTimeMillis();
        llLoadingMore.setVisibility(GONE);
        btnRefresh.setVisibility(GONE);
        removeFooterView(footerLoadMore);
        addFooterView(footerLoadMore);
    }

    public void removeFooterLoadMore() {
        removeFooterView(footerLoadMore);
    }

    /**
     * Failure state: the visible button stops onScroll from loading until it is tapped.
     */
    public void showRefresh() {
        llLoadingMore.setVisibility(GONE);
        btnRefresh.setVisibility(VISIBLE);
    }

    /**
     * ListView shows the given empty view only while the adapter is empty and toggles just that
     * one view, so the other two children are hidden here explicitly.
     */
    public void setEmptyViewPbLoading() {
        setEmptyView(pbLoading);
        tvEmpty.setVisibility(GONE);
        tvRefresh.setVisibility(GONE);
    }

    public void setEmptyViewRefresh() {
        setEmptyView(tvRefresh);
        pbLoading.setVisibility(GONE);
        tvEmpty.setVisibility(GONE);
    }

    /**
     * With a null empty view the list toggles nothing, so all three children are hidden by hand.
     */
    public void setEmptyViewNone() {
        setEmptyView(null);
        pbLoading.setVisibility(GONE);
        tvEmpty.setVisibility(GONE);
        tvRefresh.setVisibility(GONE);
    }

    public void setEmptyViewEmpty() {
        setEmptyView(tvEmpty);
        pbLoading.setVisibility(GONE);
        tvRefresh.setVisibility(GONE);
    }

    public OnLoadMoreListViewListener getOnLoadMoreListViewListener() {
        return onLoadMoreListViewListener;
    }

    public void setOnLoadMoreListViewListener(
            OnLoadMoreListViewListener onLoadMoreListViewListener) {
        this.onLoadMoreListViewListener = onLoadMoreListViewListener;
    }

    public TextView getTvEmpty() {
        return tvEmpty;
    }

    public TextView getTvRefresh() {
        return tvRefresh;
    }

    public ProgressBar getPbLoading() {
        return pbLoading;
    }

    /**
     * doLoadData serves both the first load (from the retry text) and each next page. Because this
     * view installs its own scroll listener, callers must take scroll events here; calling
     * setOnScrollListener would replace it and stop paging.
     */
    public static interface OnLoadMoreListViewListener {
        public void doLoadData();

        void onScrollStateChanged(AbsListView view, int scrollState);


        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }
}
