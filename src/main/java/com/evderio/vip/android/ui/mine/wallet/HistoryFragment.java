/*
 * Paging is driven by page and mPending. loadPage keeps a copy of the page number, runs onRequest
 * on a worker thread and passes the reply to showPage on the UI thread. showPage lowers mPending,
 * stops both indicators, then clears or appends rows. Pull-down, search and a new date reset page
 * to 1 and turn load more back on, and load more moves page forward only when no request is
 * outstanding. The search key handler is attached in initViews only if mSearchView is set by then,
 * from the list header or from actionBarCustomView.
 */
package com.evderio.vip.android.ui.mine.wallet;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.adapter.MyBaseAdapter;
import com.evderio.vip.android.beans.DataGrid;
import com.evderio.vip.utils.Common;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.utils.Message;
import com.evderio.vip.utils.PopupWindowFactory;
import com.evderio.vip.widget.CustomFooterView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 分页记录列表的基类：onRequest() 按 page / getPageSize()（及搜索文字、日期范围）向后台取一页，
 * 应答的 DataGrid 行交给 getAdapter() 的适配器。第 1 页替换已有的行，之后的页追加在后面；
 * 最后一页（或取不到）之后不再加载更多。下拉刷新、搜索、改日期都从第 1 页重新取。
 * 点一行：getDetailResid() 不为 0 时在弹出窗口里显示该布局，由 handleOnItemClick 填入这一行。
 * 布局（fragment_history，子类自己的布局可 include 它）要有 history_refresh_view、history_listview
 * 和日期栏 history_date_bar（history_begin_date、history_end_date）。
 */
public abstract class HistoryFragment extends ActionBarFragment implements View.OnClickListener {

    /** 当前（最后请求的）页，从 1 开始 */
    protected int page = 1;
    /** 子类自己的请求类型，0 为只请求列表 */
    protected int requestType;
    /** 日期范围，null 表示不限 */
    protected Date beginDate, endDate;

    /**
     * The list that shows the rows and, when enabled, the search header.
     */
    protected ListView mListView;
    /**
     * Wraps the list; its pull-down and load-more callbacks drive paging.
     */
    protected XRefreshView mRefreshView;
    /** 搜索输入框（在列表头部或标题栏中），不显示时为 null */
    protected EditText mSearchView;
    /** 列表头部的搜索栏 */
    protected ViewGroup searchView;

    /**
     * Created once by getAdapter in initViews; every page reply clears or appends to this same
     * instance.
     */
    private MyBaseAdapter mAdapter;
    /**
     * The last popup opened by showDetail, kept so dismissDetailPopupWindow can close it.
     */
    private PopupWindow mDetailPopupWindow;
    /** 尚未应答的列表请求数；有请求在途时不加载更多 */
    private int mPending;

    /**
     * Called once, from initViews, before any page is loaded.
     */
    protected abstract MyBaseAdapter getAdapter();

    /**
     * 在工作线程中请求当前页，返回后台应答（data 为 DataGrid）
     */
    protected abstract String onRequest();

    /**
     * 点了一行：parent 为详情布局（getDetailResid() 不为 0 时）或这一行，o 为该行的数据
     */
    public abstract void handleOnItemClick(View parent, Object o);

    /**
     * The end of the list is judged from the reply's total page count, not from this size.
     */
    public int getPageSize() {
        return 30;
    }

    /**
     * A non-zero layout id opens that layout in a popup for each row click.
     */
    public int getDetailResid() {
        return 0;
    }

    public boolean showDate() {
        return true;
    }

    public boolean showInputToListViewHeader() {
        return true;
    }

    /**
     * When true, actionBarCustomView builds the search field in the action bar.
     */
    public boolean showInputToActionBar() {
        return false;
    }

    @Override
    public View actionBarCustomView() {
        if (!showInputToActionBar()) {
            // Keeps the base bar view, and mSearchView is left to the list header or null.
            return super.actionBarCustomView();
        }
        mSearchView = (EditText) LayoutInflater.from(getActivity()).inflate(R.layout.history_search_input, null, false);
        // Width 0 with weight 1 lets the field take whatever space is left in the bar row.
        mSearchView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return mSearchView;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        mListView = (ListView) contentView.findViewById(R.id.history_listview);
        mRefreshView = (XRefreshView) contentView.findViewById(R.id.history_refresh_view);

        View dateBar = contentView.findViewById(R.id.history_date_bar);
        // With the bar hidden the date labels are never wired, so beginDate and endDate stay null
        // unless a subclass sets them.
        if (showDate()) {
            dateBar.setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.history_begin_date).setOnClickListener(this);
            contentView.findViewById(R.id.history_end_date).setOnClickListener(this);
        } else {
            dateBar.setVisibility(View.GONE);
        }

        if (showInputToListViewHeader()) {
            searchView = (ViewGroup) getLayoutInflater().inflate(R.layout.history_search_header, mListView, false);
            mSearchView = (EditText) searchView.findViewById(R.id.history_search_input);
            searchView.findViewById(R.id.history_search_button).setOnClickListener(this);
            // Added as not selectable, so the header is not treated as a list item.
            mListView.addHeaderView(searchView, null, false);
        }
        if (mSearchView != null) {
            mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search key starts a query; returning false leaves other actions to
                    // their default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        onClickSearch();
                        return true;
                    }
                    return false;
                }
            });
        }

        mAdapter = getAdapter();
        // Row clicks arrive through the adapter's own listener, with the row view and its data.
        mAdapter.setOnItemClickListener(new MyBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object data) {
                showDetail(view, data);
            }
        });
        mListView.setAdapter(mAdapter);

        // Lets the view call onLoadMore by itself; showPage turns this off through
        // setLoadComplete(true).
        mRefreshView.setAutoLoadMore(true);
        mRefreshView.setCustomFooterView(new CustomFooterView(getContext()));
        mRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // Pull-down always starts again from page 1 and turns load more back on after an
                // error or the last page.
                page = 1;
                mRefreshView.setLoadComplete(false);
                loadData();
            }

            @Override
            public void onRefresh(boolean isPullDown) {
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // While any request is outstanding the load is refused and page is not advanced,
                // so load more does not skip a page.
                if (mPending > 0) {
                    mRefreshView.stopLoadMore();
                    return;
                }
                // Advanced before the request; loadPage keeps its own copy of the number.
                page++;
                loadPage();
            }

            @Override
            public void onRelease(float direction) {
            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {
            }
        });

        loadData();
    }

    /**
     * 请求当前页（page 为 1 时替换列表）
     */
    protected void loadData() {
        // An overridable hook; this version only loads the page held in page.
        loadPage();
    }

    private void loadPage() {
        // Copied now because page can change before the reply; showPage uses this copy to decide
        // between clear and append.
        final int requestPage = page;
        // Raised here on the UI thread and lowered in showPage, so it counts requests whose reply
        // has not been shown yet.
        mPending++;
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                android.os.Message msg = handler.obtainMessage();
                try {
                    // what stays at its default 0 on success, so only -1 marks an error.
                    msg.obj = onRequest();
                } catch (Exception e) {
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(android.os.Message msg) {
                showPage(requestPage, msg);
            }
        });
    }

    private void showPage(int requestPage, android.os.Message msg) {
        // Lowered first so even an error reply frees load more.
        mPending--;
        mRefreshView.stopRefresh();
        mRefreshView.stopLoadMore();
        if (msg.what == -1) {
            // 出错后不再自动加载更多，下拉刷新可重来
            mRefreshView.setLoadComplete(true);
            catchException(msg.obj);
            return;
        }
        Message message = msg.obj == null ? null : getMessage(msg.obj.toString());
        // A reply that does not parse or has a null or non-1 state stops load more; only a parsed
        // message reports its error.
        if (message == null || message.getState() == null || message.getState() != 1) {
            mRefreshView.setLoadComplete(true);
            if (message != null) {
                doForbidden(message.getError());
            }
            return;
        }
        DataGrid dg = JSONUtils.toBean(JSONUtils.toJson(message.getData()), DataGrid.class);
        List<Map<String, Object>> rows = dg == null || dg.getRows() == null
                ? Collections.<Map<String, Object>>emptyList() : dg.getRows();
        if (requestPage == 1) {
            // Page 1 replaces the rows even when it is empty, so a search with no hits empties the
            // list.
            mAdapter.clearDatas();
        }
        mAdapter.addDatas(rows);
        mAdapter.notifyDataSetChanged();
        // Stops on an empty page or once the requested page reaches the total: with totalPage 3,
        // page 3 stops it and pages 1 and 2 leave it on.
        mRefreshView.setLoadComplete(rows.isEmpty() || requestPage >= dg.getTotalPage());
    }

    /**
     * 按搜索文字从第 1 页重新查询
     */
    protected void onClickSearch() {
        if (mSearchView != null) {
            Common.hideSoftInput(getContext(), mSearchView);
        }
        page = 1;
        // Scrolls back to the top before the fresh page 1 arrives.
        mListView.setSelection(0);
        mRefreshView.setLoadComplete(false);
        loadData();
    }

    private void showDetail(View row, Object data) {
        if (getDetailResid() == 0) {
            handleOnItemClick(row, data);
            return;
        }
        View detail = getLayoutInflater().inflate(getDetailResid(), null, false);
        handleOnItemClick(detail, data);
        // A new popup is made on each click; the field keeps only the latest one.
        mDetailPopupWindow = PopupWindowFactory.createMatchWidth(getContext());
        mDetailPopupWindow.setContentView(detail);
        mDetailPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetWindowDimmed();
            }
        });
        // The window stays dimmed from here until the dismiss listener resets it.
        mDetailPopupWindow.showAtLocation(getContentView(), Gravity.CENTER, 0, 0);
        setWindowDimmed();
    }

    public void dismissDetailPopupWindow() {
        if (mDetailPopupWindow != null && mDetailPopupWindow.isShowing()) {
            mDetailPopupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_search_button:
                onClickSearch();
                break;
            case R.id.history_begin_date:
            case R.id.history_end_date:
                // Both labels share one picker; the flag says which end of the range to set.
                pickDate((TextView) v, v.getId() == R.id.history_begin_date);
                break;
        }
    }

    /**
     * 选开始（当天 0 点起）或结束（当天 24 点止）日期，选好后从第 1 页重新查询
     */
    private void pickDate(final TextView label, final boolean begin) {
        Calendar c = Calendar.getInstance();
        // The picker opens on the date already chosen for that end, or on today.
        Date current = begin ? beginDate : endDate;
        if (current != null) {
            c.setTime(current);
        }
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar picked = Calendar.getInstance();
                // clear() drops the time fields, so the picked day starts at midnight in the
                // default time zone.
                picked.clear();
                picked.set(year, month, day);
                // The label shows the picked day before the end date is moved to the last
                // millisecond of that day.
                label.setText(DASHED_DATE_FORMAT.format(picked.getTime()));
                if (begin) {
                    beginDate = picked.getTime();
                } else {
                    // A picked day D becomes midnight of D+1 minus one millisecond, 23:59:59.999
                    // on D, so records from all of D are included.
                    picked.add(Calendar.DAY_OF_MONTH, 1);
                    picked.add(Calendar.MILLISECOND, -1);
                    endDate = picked.getTime();
                }
                // A new range starts again from page 1 and turns load more back on.
                page = 1;
                mRefreshView.setLoadComplete(false);
                loadData();
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
