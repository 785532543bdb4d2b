/*
 * Extends ListView with a load-more footer and a single callback when the user stops scrolling at
 * the end. onScroll records how far the visible range reaches, and onScrollStateChanged compares
 * that with the item count when scrolling goes idle. A loading flag blocks repeat callbacks until
 * setLoadingFinish(). Scroll listeners set from outside are kept and forwarded rather than
 * replacing the internal one.
 */
package com.zenvovex.yybs.csjutils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Listview控件
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    private int visibleEnd;
    private boolean loading = false;
    private OnActionListener loadMoreListener;
    private int totalCount;
    private OnScrollListener userScrollListener;

    public LoadMoreListView(Context context) {
        super(context);
        setupListeners(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupListeners(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupListeners(context);
    }

    private void setupListeners(Context context) {
        // Calls the superclass directly because this class's setOnScrollListener only stores a
        // listener to forward to.
        super.setOnScrollListener(this);
        addLoadMoreFooter(context);
    }

    private void addLoadMoreFooter(Context context) {
        setFooterDividersEnabled(true);
        addFooterView(new LoadMoreView(context));
    }

    public OnActionListener getLoadMoreListener() {
        return loadMoreListener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // visibleEnd is one past the last visible index, and the counts include the footer. For
        // example, first 10, 5 visible and total 15 give 15, meaning the footer is on screen.
        this.visibleEnd = firstVisibleItem + visibleItemCount;
        this.totalCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
        if (this.visibleEnd == this.totalCount && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (this.loadMoreListener != null && !loading) {
                // Stays set until the caller calls setLoadingFinish() after its load.
                loading = true;
                this.loadMoreListener.onAction();
            }
        }
    }

    public void setLoadMoreListener(OnActionListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoadingFinish() {
        loading = false;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // The internal listener stays registered, and l receives each scroll event before the load
        // check runs.
        this.userScrollListener = l;
    }
}
