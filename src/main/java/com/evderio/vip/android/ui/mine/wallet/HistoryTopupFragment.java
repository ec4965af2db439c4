/*
 * Shows the user's top-up history in pages of 20. RecordTopupAdapter draws the rows, and each
 * request carries the user id, page and date range kept by HistoryFragment.
 */
package com.evderio.vip.android.ui.mine.wallet;

import android.content.Intent;
import android.view.View;

import com.evderio.vip.android.adapter.MyBaseAdapter;
import com.evderio.vip.android.adapter.RecordTopupAdapter;

/**
 * 充值记录（按日期范围分页，受授权检查的 historyTopup2）。打开时发出关闭充值流程的广播，
 * TopupFragment 和 TopupOrderFragment 随之关闭。
 */
public class HistoryTopupFragment extends HistoryFragment {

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
        setTitle("充值记录");
        // Sent from initViews, so the close broadcast goes out each time this screen's views are
        // built.
        getActivity().sendBroadcast(new Intent(TopupFragment.CLOSE_TOPUP_ACTIVITIES));
    }

    @Override
    protected MyBaseAdapter getAdapter() {
        return new RecordTopupAdapter(getActivity());
    }

    @Override
    protected String onRequest() {
        return getWebServiceWallet().historyTopup2("YOUR_APP_KEY", userid, null, page, getPageSize(), beginDate, endDate, null, null);
    }

    /**
     * Left empty: tapping a top-up row does nothing.
     */
    @Override
    public void handleOnItemClick(View parent, Object o) {
    }
}
