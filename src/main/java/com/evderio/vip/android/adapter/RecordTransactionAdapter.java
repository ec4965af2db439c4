/*
 * Renders transfer history rows from record maps converted through JSON into HistUserTransactionVo
 * beans. The sign depends on whether the record's userid matches the logged-in user's id from
 * DataManager. An outgoing transfer is shown with "-", its bean quantity is negated and its label
 * gets an outgoing suffix. An incoming one is shown with "+", displays the sender's uname and gets
 * an incoming suffix. The adjusted bean is then handed to the click listener.
 */
package com.evderio.vip.android.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evderio.vip.android.R;
import com.evderio.vip.android.adapter.viewholder.RecordViewHolder;
import com.evderio.vip.android.adapter.viewholder.ViewHolder;
import com.evderio.vip.android.beans.HistUserTransactionVo;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;

import java.util.List;
import java.util.Map;

/**
 * 转账记录适配器
 */
public class RecordTransactionAdapter extends MyBaseAdapter {

    //field
	public static final SparseArray<String> TRANSACTION_TYPE = new SparseArray<>();

    static {
        TRANSACTION_TYPE.put(1, "转账");
	}
	
	//Constructor
	public RecordTransactionAdapter(Context context, List<Map<String, Object>> data){
		super(context, data);
	}

    public RecordTransactionAdapter(Context context) {
        super(context);
    }

	@Override
	protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and tagged only when there is no recycled view; otherwise its
		// existing holder is reused.
		if (convertView == null) {
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.record_item,null,false);
			convertView.setTag(new TransactionViewHolder(convertView)); //绑定viewHolder
		}
		
		TransactionViewHolder holder = (TransactionViewHolder)convertView.getTag();
		return holder;
	}

	@Override
	protected void bindViewHolder(ViewHolder holder, Map<String, Object> data) {
		
		if (holder != null) {
			
			TransactionViewHolder viewHolder = (TransactionViewHolder)holder;
			
			//bindData
			final HistUserTransactionVo hut = JSONUtils.toBean(JSONUtils.toJson(data),HistUserTransactionVo.class);

			if(hut.getRecdate() != null){
				viewHolder.getDatetimeView().setText(DATE_FORMAT.format(hut.getRecdate()));
			} else {
				viewHolder.getDatetimeView().setText("");
			}

			//TIPS: stype为空 由 type 设置
			if(hut.getStype() == null) {
			    hut.setStype(TRANSACTION_TYPE.get(hut.getType().intValue()));
			}

			//TIPS: 由 userid 判断 转账paydou 或 收账receivedou
			if(hut.getUserid().equals(DataManager.getInstance().getUserid())) {
				viewHolder.getValueView().setText("-"+hut.getQuantity());
				// The bean's quantity is negated only after the text has been set, because the
				// text already adds its own "-" prefix.
				hut.setQuantity(-(hut.getQuantity())); //设置负
				hut.setStype(hut.getStype() + " - 转出");
			} else {
				viewHolder.getValueView().setText("+"+hut.getQuantity());
				// For incoming transfers the displayed name is replaced with the sender's uname.
				hut.setRecuname(hut.getUname()); //显示 转账人uname
				hut.setStype(hut.getStype() + " - 转入");
			}

			// The name view is hidden whenever the chosen name is null.
			if(hut.getRecuname()!=null){
				viewHolder.getRecunameView().setText(hut.getRecuname());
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
                        //状态处理
						if (hut.getStrstatus() == null && hut.getStatus().intValue() == 1) {
							hut.setStrstatus("交易成功");
						}
                        mOnItemClickListener.onItemClick(v,hut);
                    }
                });
            }
		}
	}

	private class TransactionViewHolder extends RecordViewHolder {

		public TransactionViewHolder(View view) {
			super(view);
		}
		
	}

}
