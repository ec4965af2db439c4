/*
 * Shows a paged list of wallet withdrawal records and, when a row is tapped, fills a detail layout
 * for that record. The inherited list code calls onRequest with the current user, date range and
 * page to fetch each page of 20 records, and RecordWithdrawalAdapter shows the results. A tapped
 * item goes to handleOnItemClick, which pairs each value with a title from a comma-separated
 * string resource and colours the amount by status.
 */
package com.evderio.vip.android.ui.mine.wallet;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evderio.vip.android.R;
import com.evderio.vip.android.adapter.MyBaseAdapter;
import com.evderio.vip.android.adapter.RecordWithdrawalAdapter;
import com.evderio.vip.android.beans.HistoryWidthdrawal;
import com.evderio.vip.utils.Common;

public class HistoryWithdrawalFragment extends HistoryFragment implements View.OnClickListener {

    private static final String TAG = HistoryWithdrawalFragment.class.getSimpleName();
    /**
     * Row views of the detail layout, in display order. Index i pairs with titles[i] and values[i]
     * in handleOnItemClick, so the ids, the string resource and the values array must keep the
     * same order.
     */
    private static final int[] ids = new int[]{R.id.record_received, R.id.record_poundage, R.id.record_pitax, R.id.record_shoppingCoin, R.id.record_id, R.id.record_recaccount, R.id.record_applydate, R.id.record_auditdate, R.id.record_type, R.id.record_result, R.id.record_remark};
    /**
     * Split from the string resource on the first tap and then kept. Its last entry is also used
     * as the header label.
     */
    private String[] titles;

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
    protected MyBaseAdapter getAdapter() {
        return new RecordWithdrawalAdapter(getActivity());
    }

    @Override
    public int getDetailResid() {
        return R.layout.record_item_detail_withdrawal;
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);

        setTitle("提现记录");
    }

    @Override
    protected String onRequest() {
        return getWebServiceWallet().historyWithdrawal2("YOUR_APP_KEY", userid, beginDate, endDate, null, page, getPageSize());
    }

    @Override
    public void handleOnItemClick(View parent, Object o) {
        if (titles == null) {
            titles = getString(R.string.withdrawal_record_item_detail_all).split(",");
        }

        HistoryWidthdrawal vo = (HistoryWidthdrawal) o;

        // Status 0, and any code other than -1 or 1, keeps this default text.
        String resultRemark = "进行中";
        switch (vo.getStatus()){
            case -1:
                resultRemark = "提现失败";
                break;
            case  0:
                break;
            case  1:
                resultRemark = "提现成功";
            break;
        }

        Object[] values = new Object[]{getMoneyString(vo.getReceived()),
                getMoneyString(vo.getPoundage()),
                getMoneyString(vo.getPitax()),
                Common.toInteger(vo.getShoppingCoin()),
                vo.getId(),
                vo.getRecaccount(),
                vo.getApplydate() == null ? null : DATE_FORMAT.format(vo.getApplydate()),
                vo.getAuditdate() == null ? null : DATE_FORMAT.format(vo.getAuditdate()),
                "提现",
                resultRemark,
                vo.getResult()
        };
        // A null value hides its row instead of showing a title next to the text "null". For
        // example, a record that was never audited has no audit date, so its row is removed.
        for (int i = 0; i < ids.length; i++) {
            if (values[i] == null) {
                parent.findViewById(ids[i]).setVisibility(View.GONE);
            } else {
                loadTitleValue(parent.findViewById(ids[i]), titles[i], String.valueOf(values[i]));
            }
        }
        ((TextView) parent.findViewById(R.id.title_textView)).setText(titles[titles.length - 1]);

        TextView valueView = (TextView) parent.findViewById(R.id.value_textView);
        // The amount gets a minus sign because it leaves the wallet. Its colour follows the
        // status: red for -1, black for 0 and the accent colour for 1. Other codes keep the
        // layout's colour.
        valueView.setText("-" + vo.getMoney());
        switch (vo.getStatus()) {
            case -1:
                valueView.setTextColor(Color.RED);
                break;
            case 0:
                valueView.setTextColor(Color.BLACK);
                break;
            case 1:
                valueView.setTextColor(getResources().getColor(R.color.colorAccent));
                break;
        }
    }

}
