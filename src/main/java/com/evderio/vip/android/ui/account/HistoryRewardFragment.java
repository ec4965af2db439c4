/*
 * Lists bonus records for the id stored in DataManager under "YJID", using the list screen, paging
 * and date range of HistoryFragment. This class gives HistoryFragment its request through
 * onRequest and its row adapter through getAdapter, and hides the header input and the right
 * action bar item. Each row map is converted into a HistUserInvited and shown as date, a "+"
 * amount, an optional source name and a source type; item clicks do nothing.
 */
package com.evderio.vip.android.ui.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evderio.vip.android.R;
import com.evderio.vip.android.adapter.MyBaseAdapter;
import com.evderio.vip.android.adapter.viewholder.RecordViewHolder;
import com.evderio.vip.android.adapter.viewholder.ViewHolder;
import com.evderio.vip.android.beans.HistUserInvited;
import com.evderio.vip.android.ui.mine.wallet.HistoryFragment;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;

import java.util.Map;

public class HistoryRewardFragment extends HistoryFragment {

    /**
     * Sent as the account id in every page request.
     */
    private long yjid;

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
        // Unboxing throws NullPointerException if DataManager holds no "YJID". Read before
        // super.initViews, which starts the first request.
        yjid = (Long) DataManager.getInstance().get("YJID");

        super.initViews(contentView);

        setTitle("奖金记录");
    }

    @Override
    public void handleOnItemClick(View parent, Object o) {
    }

    @Override
    protected MyBaseAdapter getAdapter() {
        return new MyBaseAdapter(getContext()) {

            @Override
            protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
                // A row layout and its holder are made only for a new view; a recycled view keeps
                // the holder stored in its tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.record_item, null, false);
                    convertView.setTag(new RewardViewHolder(convertView));
                }
                RewardViewHolder holder = (RewardViewHolder) convertView.getTag();
                return holder;
            }

            @Override
            protected void bindViewHolder(ViewHolder holder, Map<String, Object> data) {
                if (holder != null) {
                    RewardViewHolder viewHolder = (RewardViewHolder) holder;
                    // The row map is turned into JSON and read back as a HistUserInvited bean.
                    HistUserInvited hui = JSONUtils.toBean(JSONUtils.toJson(data), HistUserInvited.class);
                    if (hui.getRecdate() != null) {
                        viewHolder.getDatetimeView().setText(DATE_FORMAT.format(hui.getRecdate()));
                    } else {
                        viewHolder.getDatetimeView().setText("");
                    }
                    // The amount gets a "+" in front, so a money value of 5 shows as "+5".
                    viewHolder.getValueView().setText("+" + hui.getMoney());
                    // Rows without a source name hide that view instead of showing empty text.
                    if (hui.getSrcname() != null) {
                        viewHolder.getRecunameView().setText(hui.getSrcname());
                        viewHolder.getRecunameView().setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.getRecunameView().setVisibility(View.GONE);
                    }

                    // Only source types 1 and 2 set text; any other value leaves whatever text the
                    // view already had.
                    if(hui.getSrctype()==1){
                        viewHolder.getTypeView().setText("来源一九账户");
                    } else if(hui.getSrctype()==2){
                        viewHolder.getTypeView().setText("来源竞价账号");
                    }

                }
            }

            // Adds nothing to RecordViewHolder; its own type is what createViewHolder casts the
            // tag to.
            class RewardViewHolder extends RecordViewHolder {
                public RewardViewHolder(View rootView) {
                    super(rootView);
                }
            }
        };
    }

    @Override
    protected String onRequest() {
        // Returns the web service reply for the current page, page size and date range; the base
        // class handles it.
        return getWebServiceYj().getAwards2("YOUR_SERVICE_KEY", userid, yjid, page, getPageSize(),beginDate,endDate);
    }
}
