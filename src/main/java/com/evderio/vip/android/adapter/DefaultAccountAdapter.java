package com.evderio.vip.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evderio.vip.android.R;
import com.evderio.vip.android.adapter.viewholder.ViewHolder;
import com.evderio.vip.utils.Common;

import java.util.Map;

/**
 * Rows of the YJ account list: maps from the server (uname, bonus, awardcoin and the state under
 * stateKey) or cached Account rows (name, bonus, extra, no state). The account_id view carries
 * the account id as its tag; the badge shows state 1 (stopped) or 2 (activated).
 */
public class DefaultAccountAdapter extends MyBaseAdapter {

    private final String stateKey;

    public DefaultAccountAdapter(Context context, String stateKey) {
        super(context);
        this.stateKey = stateKey;
    }

    /**
     * The key of the figure shown beside the bonus in server rows; cached rows keep it as extra.
     */
    protected String extraKey() {
        return "awardcoin";
    }

    @Override
    protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.account_item, null, false);
            // The holder is kept in the row's tag, so recycled rows skip inflation.
            convertView.setTag(new ViewHolder(convertView) {});
        }
        return (ViewHolder) convertView.getTag();
    }

    @Override
    protected void bindViewHolder(ViewHolder holder, Map<String, Object> data) {
        View v = holder.getRootView();
        TextView id = (TextView) v.findViewById(R.id.account_id);
        // The row's id is kept in the tag as a Long for click handlers.
        id.setTag(Common.toLong(data.get("id")));
        // containsKey, not a null check, picks the key. A server row with a null uname never falls
        // back to name.
        id.setText(Common.toString(data.containsKey("uname") ? data.get("uname") : data.get("name")));
        ((TextView) v.findViewById(R.id.account_bonus)).setText(String.format("%.2f", Common.toDouble(data.get("bonus"))));
        Object extra = data.containsKey(extraKey()) ? data.get(extraKey()) : data.get("extra");
        ((TextView) v.findViewById(R.id.account_extra)).setText(String.valueOf(Common.toInteger(extra)));
        TextView badge = (TextView) v.findViewById(R.id.account_state);
        int state = Common.toInteger(data.get(stateKey));
        // A missing state or any value other than 1 and 2 hides the badge. Its text and colour are
        // still set.
        badge.setVisibility(state == 1 || state == 2 ? View.VISIBLE : View.GONE);
        badge.setText(state == 1 ? "停用" : "激活");
        badge.setBackgroundColor(state == 1 ? 0xFF888888 : 0xFF2E9E44);
    }
}
