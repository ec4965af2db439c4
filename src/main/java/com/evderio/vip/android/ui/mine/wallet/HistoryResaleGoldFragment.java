/*
 * Lists the user's gold-bean resale records page by page; HistoryFragment supplies the user id,
 * date range and page counter that onRequest sends to the wallet service. Each row map in the
 * reply is turned into a UserResaleGold bean and bound to a record row. Clicking a row hands that
 * bean to ResaleGoldDetailFragment through DataManager.
 */
package com.evderio.vip.android.ui.mine.wallet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evderio.vip.android.R;
import com.evderio.vip.android.adapter.MyBaseAdapter;
import com.evderio.vip.android.adapter.viewholder.RecordViewHolder;
import com.evderio.vip.android.adapter.viewholder.ViewHolder;
import com.evderio.vip.android.beans.UserResaleGold;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;

import java.util.Map;

/**
 * 金豆出售记录：按日期范围分页，点一行打开 ResaleGoldDetailFragment（可撤销或确认出售）。
 */
public class HistoryResaleGoldFragment extends HistoryFragment {

    /**
     * Indexed by status + 1, so status -1 picks the first label and 2 the last; bindViewHolder
     * shows an empty label for any status outside -1..2.
     */
    private static final String[] STATUS = {"已撤销", "出售中", "已认购", "交易成功"};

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
        setTitle("金豆出售记录");
    }

    @Override
    protected String onRequest() {
        // The page counter and getPageSize() pick which block of 20 records comes back within the
        // chosen date range.
        return getWebServiceWallet().historyResaleGold("YOUR_APP_KEY", userid, beginDate, endDate, null, page, getPageSize());
    }

    @Override
    public void handleOnItemClick(View parent, Object o) {
        // The bean must be in DataManager under the UserResaleGold class name before the detail
        // screen starts, so the push comes first.
        DataManager.getInstance().push(UserResaleGold.class.getName(), o);
        startIntent(new ResaleGoldDetailFragment());
    }

    @Override
    protected MyBaseAdapter getAdapter() {
        return new MyBaseAdapter(getContext()) {

            @Override
            protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
                // Rows are recycled: a row is inflated and given a RecordViewHolder tag only when
                // there is no convertView; a reused view returns the holder already stored on it.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.record_item, null, false);
                    convertView.setTag(new RecordViewHolder(convertView));
                }
                return (ViewHolder) convertView.getTag();
            }

            @Override
            protected void bindViewHolder(ViewHolder holder, Map<String, Object> data) {
                RecordViewHolder viewHolder = (RecordViewHolder) holder;
                // Round-tripping the row map through JSON gives a typed bean, so its getters can
                // be used and the same object passed to the click handler.
                final UserResaleGold resale = JSONUtils.toBean(JSONUtils.toJson(data), UserResaleGold.class);
                viewHolder.getDatetimeView().setText(resale.getApplyDate() == null ? "" : DATE_FORMAT.format(resale.getApplyDate()));
                // Quantities are shown negated in text, for example 50 appears as "-50".
                viewHolder.getValueView().setText("-" + resale.getQuantity());
                int status = resale.getStatus();
                viewHolder.getTypeView().setText(status >= -1 && status <= 2 ? STATUS[status + 1] : "");
                String account = resale.getAccount();
                // Only the last four characters of the account are shown, for example "6222001234"
                // becomes 尾号(1234); Math.max keeps the start at 0, so an account of "12" is shown
                // whole.
                viewHolder.getRecunameView().setText(account == null ? "" : String.format("尾号(%s)", account.substring(Math.max(0, account.length() - 4))));
                viewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click passes the converted bean, not the raw map, so
                        // handleOnItemClick always receives a UserResaleGold.
                        mOnItemClickListener.onItemClick(v, resale);
                    }
                });
            }
        };
    }
}
