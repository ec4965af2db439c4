/*
 * Renders top-up history rows. Each record map is converted through JSON into a HistUserTopupVo,
 * which supplies the submit date, a "+" quantity, a type label from the TRANSACTION_TYPE code
 * table, and the agent name when there is one. The numeric status decides the value's text colour
 * and the status text stored on the bean. The bean is captured by the row's click listener and
 * passed to the listener from MyBaseAdapter.
 */
package com.evderio.vip.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evderio.vip.android.R;
import com.evderio.vip.android.adapter.viewholder.RecordViewHolder;
import com.evderio.vip.android.adapter.viewholder.ViewHolder;
import com.evderio.vip.android.beans.HistUserTopupVo;
import com.evderio.vip.utils.JSONUtils;

import java.util.List;
import java.util.Map;

/**
 * 充值记录适配器
 */
public class RecordTopupAdapter extends MyBaseAdapter {

    //field
	public static final SparseArray<String> TRANSACTION_TYPE = new SparseArray<>();

    static {
        TRANSACTION_TYPE.put(1, "充值");
        TRANSACTION_TYPE.put(2, "代理商转账");
	}

	//Constructor
	public RecordTopupAdapter(Context context, List<Map<String, Object>> data){
		super(context, data);
	}

    public RecordTopupAdapter(Context context) {
        super(context);
    }

	@Override
	protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
		// A row is inflated and tagged with its holder only when there is no recycled view to
		// reuse.
		if (convertView == null) {
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.record_item,null,false);
			convertView.setTag(new TopupViewHolder(convertView)); //绑定viewHolder
		}
		
		TopupViewHolder holder = (TopupViewHolder)convertView.getTag();
		return holder;
	}

	@Override
	protected void bindViewHolder(ViewHolder holder, Map<String, Object> data) {
		
		if (holder != null) {
			
			TopupViewHolder viewHolder = (TopupViewHolder)holder;
			
			//bindData
			final HistUserTopupVo hut = JSONUtils.toBean(JSONUtils.toJson(data),HistUserTopupVo.class);

			// An empty string is set for a missing date so a reused row does not show the old
			// date.
			if(hut.getSubmitdate() != null){
				viewHolder.getDatetimeView().setText(DATE_FORMAT.format(hut.getSubmitdate()));
			} else {
				viewHolder.getDatetimeView().setText("");
			}

			// A stype already present in the record takes precedence over the code lookup.
			if(hut.getStype() == null) {
                hut.setStype(TRANSACTION_TYPE.get(hut.getType().intValue()));
            }

            // A top-up is always shown as an addition, for example "+100" for quantity 100,
            // whatever its status.
            viewHolder.getValueView().setText("+"+hut.getQuantity());


			// Unlike the other record adapters, the status text is set here while binding rather
			// than on click. Status 1 gets the accent colour, 0 black and -1 red. Any other value
			// leaves strstatus untouched and the text colour as it was, which on a recycled row is
			// the previous record's colour.
			switch(hut.getStatus()) {
				case 1:
					hut.setStrstatus("充值成功");
 					viewHolder.getValueView().setTextColor(mContext.getResources().getColor(R.color.colorAccent));
					break;
				case 0:
					hut.setStrstatus("待审核");
					viewHolder.getValueView().setTextColor(Color.BLACK);
					break;
				case -1:
					hut.setStrstatus("充值失败");
					viewHolder.getValueView().setTextColor(Color.RED);
					break;
			}

			// When there is no agent name the name view is hidden instead of being given empty
			// text.
			if(hut.getAgentname()!=null){
				viewHolder.getRecunameView().setText(hut.getAgentname());
				viewHolder.getRecunameView().setVisibility(View.VISIBLE);
			} else {
				viewHolder.getRecunameView().setVisibility(View.GONE);
			}

            viewHolder.getTypeView().setText(hut.getStype());

            //点击事件
            if (mOnItemClickListener!=null) {
                viewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(v,hut);
                    }
                });
            }

		}
	}
	
	private class TopupViewHolder extends RecordViewHolder {

		public TopupViewHolder(View view) {
			super(view);
		}
		
	}

}
