/*
 * Shows the user's transfer history in pages of 20. RecordTransactionAdapter draws the rows, and
 * each request carries HistoryFragment's user id, page and date range.
 */
package com.evderio.vip.android.ui.mine.wallet;

import android.view.View;

import com.evderio.vip.android.adapter.MyBaseAdapter;
import com.evderio.vip.android.adapter.RecordTransactionAdapter;

/**
 * 转账记录（按日期范围分页，受授权检查的 historyTrans2）。
 */
public class HistoryTransferFragment extends HistoryFragment {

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
        setTitle("转账记录");
    }

    @Override
    protected MyBaseAdapter getAdapter() {
        return new RecordTransactionAdapter(getActivity());
    }

    @Override
    protected String onRequest() {
        // The literal 1 in fifth place has the same value as TransferFragment's TRANS_TYPE.
        return getWebServiceWallet().historyTrans2("YOUR_APP_KEY", userid, page, getPageSize(), 1, null, beginDate, endDate, null);
    }

    /**
     * Left empty: tapping a transfer row does nothing.
     */
    @Override
    public void handleOnItemClick(View parent, Object o) {
    }
}
