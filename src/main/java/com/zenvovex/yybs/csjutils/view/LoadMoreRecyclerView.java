/*
 * Extends RecyclerView so that a listener's onAction fires when scrolling stops with the last
 * adapter item fully visible. An internal scroll listener finds the last completely visible
 * position for linear, grid or staggered layout managers and compares it with the item count. A
 * loading flag suppresses further calls until the caller invokes setLoadingFinish().
 * setLayoutManager also notifies an adapter that is already set.
 */
package com.zenvovex.yybs.csjutils.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

/**
 * RecyclerView控件
 */
public class LoadMoreRecyclerView extends RecyclerView {

    private OnActionListener loadMoreListener;
    private boolean loading = false;

    public LoadMoreRecyclerView(Context context) {
        super(context);
        initScrollListener(context);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initScrollListener(context);
    }

    public LoadMoreRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener(context);
    }

    private void initScrollListener(Context context) {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Nothing is checked until a layout manager is set, and only the idle state
                // triggers the check, so a fling is judged where it stops.
                if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (!loading) {
                            LayoutManager layoutManager = recyclerView.getLayoutManager();
                            // -1 remains for layout managers other than linear or staggered, so
                            // they match only an empty list.
                            int lastCompletelyVisibleItemPosition = -1;
                            if (layoutManager instanceof LinearLayoutManager) {
                                lastCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                                StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                                int[] lastPositions = new int[gridLayoutManager.getSpanCount()];
                                gridLayoutManager.findLastCompletelyVisibleItemPositions(lastPositions);
                                // Each span reports its own last fully visible position and the
                                // highest one wins; for example, spans [7, 9] give 9, which
                                // matches the end when there are 10 items.
                                int max = Integer.MIN_VALUE;
                                for (int value : lastPositions) {
                                    if (value > max) {
                                        max = value;
                                    }
                                }
                                lastCompletelyVisibleItemPosition = max;
                            }
                            // 判断是否滚动到底部：最后一个item的number从0开始
                            if (lastCompletelyVisibleItemPosition == layoutManager.getItemCount() - 1 && loadMoreListener != null) {
                                // Stays set until the caller calls setLoadingFinish() after its
                                // load.
                                loading = true;
                                loadMoreListener.onAction();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
    }

    public OnActionListener getLoadMoreListener() {
        return loadMoreListener;
    }

    /**
     * The extra adapter callback runs only when both the new layout and an adapter are present; a
     * null layout or no adapter skips it.
     */
    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout != null && this.getAdapter() != null) {
            // Re-attach the current adapter after the layout manager changes
            this.getAdapter().onAttachedToRecyclerView(this);
        }
    }

    public void setLoadMoreListener(OnActionListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setLoadingFinish() {
        loading = false;
    }
}
