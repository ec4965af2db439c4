package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Stand-in for the XRefreshView library (no registry serves it): wraps one scrolling child (the
 * list given in the layout) with a pull-down header and a footer. Pulling the list down from its
 * top past the header's height and letting go refreshes; reaching the last row asks for more
 * (automatically when auto load-more is on, else by tapping the footer), once at a time, until
 * stopLoadMore() or setLoadComplete(true); stopRefresh() closes the header after the pinned time.
 */
public class XRefreshView extends LinearLayout {

    public interface XRefreshViewListener {
        void onRefresh();

        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);

        void onRelease(float direction);

        void onHeaderMove(double headerMovePercent, int offsetY);
    }

    /** Implemented by a custom footer view to follow the footer's state. */
    public interface FooterCallBack {
        void onStateReady();

        void onStateLoading();

        void onStateComplete();
    }

    private final TextView header;
    private final int headerHeight;
    private final int touchSlop;
    private View content;
    private View footer;
    private XRefreshViewListener listener;
    private boolean autoLoadMore, loading, complete, refreshing;
    private int pinnedTime;
    private float downY;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = (int) (56 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(1);
        if (content != null) {
            content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        if (content instanceof AbsListView) {
            ((AbsListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    int rows = total;
                    if (view instanceof ListView) {
                        rows -= ((ListView) view).getHeaderViewsCount() + ((ListView) view).getFooterViewsCount();
                    }
                    if (autoLoadMore && rows > 0 && first + visible >= total) {
                        loadMore();
                    }
                }
            });
        }
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    public void setPinnedTime(int pinnedTime) {
        this.pinnedTime = pinnedTime;
    }

    public void setCustomFooterView(View footerView) {
        if (footer != null) {
            removeView(footer);
        }
        footer = footerView;
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footerState();
    }

    public void setLoadComplete(boolean complete) {
        this.complete = complete;
        loading = false;
        footerState();
    }

    public void stopLoadMore() {
        loading = false;
        footerState();
    }

    public void stopRefresh() {
        refreshing = false;
        header.setText("刷新完成");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!refreshing) setHeader(0);
            }
        }, pinnedTime);
    }

    private void loadMore() {
        if (loading || complete || refreshing || listener == null) return;
        loading = true;
        footerState();
        listener.onLoadMore(false);
    }

    private void footerState() {
        if (footer instanceof FooterCallBack) {
            FooterCallBack callBack = (FooterCallBack) footer;
            if (complete) callBack.onStateComplete();
            else if (loading) callBack.onStateLoading();
            else callBack.onStateReady();
        }
    }

    private void setHeader(int height) {
        LayoutParams lps = (LayoutParams) header.getLayoutParams();
        lps.height = height;
        header.setLayoutParams(lps);
    }

    private boolean atTop() {
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return !refreshing && atTop() && ev.getY() - downY > touchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int offset = (int) Math.max(0, (ev.getY() - downY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setHeader(offset);
                header.setText(offset >= headerHeight ? "松开刷新" : "下拉刷新");
                if (listener != null) listener.onHeaderMove((double) offset / headerHeight, offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onRelease(ev.getY() - downY);
                if (offset >= headerHeight && listener != null) {
                    refreshing = true;
                    setHeader(headerHeight);
                    header.setText("正在刷新…");
                    listener.onRefresh();
                    listener.onRefresh(true);
                } else {
                    setHeader(0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
