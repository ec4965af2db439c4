/*
 * Narrows HistoryFragment to collection records. It fetches pages of 20 rows with
 * historyCollection for the chosen date range and draws them with RecordCollectionAdapter, with no
 * search header and no action bar item.
 */
package com.evderio.vip.android.ui.mine.wallet;

import android.view.View;

import com.evderio.vip.android.adapter.MyBaseAdapter;
import com.evderio.vip.android.adapter.RecordCollectionAdapter;

/**
 * 豆币收取记录（按日期范围分页，historyCollection，类型 0 为全部）。
 */
public class HistoryCollectionFragment extends HistoryFragment {

    @Override
    public int getPageSize() {
        return 20;
    }

    @Override
    public boolean showInputToListViewHeader() {
        return false;
    }

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        setTitle("收取记录");
    }

    @Override
    protected MyBaseAdapter getAdapter() {
        return new RecordCollectionAdapter(getActivity());
    }

    @Override
    protected String onRequest() {
        return getWebServiceWallet().historyCollection("YOUR_APP_KEY", userid, page, getPageSize(), 0, null, beginDate, endDate, null);
    }

    /**
     * A tapped row does nothing, and since no detail layout is set no popup opens either.
     */
    @Override
    public void handleOnItemClick(View parent, Object o) {
    }
}
