/*
 * Supplies a plain ListView as the refreshable child, reports it ready for pull-down when it is
 * empty or its first row sits at the top, and listens to its scrolling to trigger pull-up loading.
 */
package com.xy.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView with pull-down refresh. With scroll loading enabled and more data, reaching the last
 * item calls onPullUpToRefresh once per list length.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    /**
     * List length at the last load request; -1 so the first qualifying length always fires.
     */
    private int mLoadedCount = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registered after super, because the list exists only once the base constructor has
        // called createRefreshableView.
        getRefreshableView().setOnScrollListener(this);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListView listView = getRefreshableView();
        // An empty or not yet laid-out list counts as at the top.
        if (listView.getCount() == 0 || listView.getChildCount() == 0) {
            return true;
        }
        View first = listView.getChildAt(0);
        // The first row must be item 0 and not scrolled up under the top padding.
        return listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (isScrollLoadEnabled() && hasMoreData() && totalItemCount > 0
                && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != mLoadedCount) {
            mLoadedCount = totalItemCount;
            doPullUpRefresh();
        }
    }
}
