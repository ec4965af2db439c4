/*
 * Renders withdrawal history rows. Each record map is converted through JSON into a
 * HistoryWidthdrawal bean, which supplies the apply date, the amount shown as an outgoing "-"
 * value coloured by status, a fixed type label, and the recipient account name with only the last
 * four characters of the account. The masked text is written back into the bean, so the click
 * listener receives the masked account rather than the full one.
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
import com.evderio.vip.android.beans.HistoryWidthdrawal;
import com.evderio.vip.utils.JSONUtils;

import java.util.List;
import java.util.Map;

public class RecordWithdrawalAdapter extends MyBaseAdapter {

    //field
	public static final SparseArray<String> TRANSACTION_TYPE = new SparseArray<>();

    static {
        TRANSACTION_TYPE.put(1, "提现");
	}
	
	//Constructor
	public RecordWithdrawalAdapter(Context context, List<Map<String, Object>> data){
		super(context, data);
	}

    public RecordWithdrawalAdapter(Context context) {
        super(context);
    }

	@Override
	protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
		// A row is inflated and tagged with its holder only when no recycled view is supplied.
		if (convertView == null) {
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.record_item,null,false);
			convertView.setTag(new WidthDrawalViewHolder(convertView));
		}
		
		WidthDrawalViewHolder holder = (WidthDrawalViewHolder)convertView.getTag();
		return holder;
	}

	@Override
	protected void bindViewHolder(ViewHolder holder, Map<String, Object> data) {
		
		if (holder != null) {
			
			WidthDrawalViewHolder viewHolder = (WidthDrawalViewHolder)holder;
			
			//bindData
			final HistoryWidthdrawal hwd = JSONUtils.toBean(JSONUtils.toJson(data),HistoryWidthdrawal.class);

			if(hwd.getApplydate()!=null){
				viewHolder.getDatetimeView().setText(DATE_FORMAT.format(hwd.getApplydate()));
			} else {
				// An empty string stops a recycled row from keeping the previous date.
				viewHolder.getDatetimeView().setText("");
			}


			//TIPS: 提现出去负数
			viewHolder.getValueView().setText("-"+hwd.getMoney());

			// Status -1 gives red, 0 black and 1 the accent colour; any other value keeps whatever
			// colour the recycled view already had.
			switch(hwd.getStatus()) {
                case -1:
                    viewHolder.getValueView().setTextColor(Color.RED);
                    break;
                case 0:
                    viewHolder.getValueView().setTextColor(Color.BLACK);
                    break;
                case 1:
                    viewHolder.getValueView().setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                    break;
                default:
                    break;
            }

            // The type text is fixed and does not go through TRANSACTION_TYPE.
            viewHolder.getTypeView().setText("提现");
            // Math.max keeps the substring start at zero for short accounts. For example,
            // "6222001234" (length 10) starts at 6 and shows "1234", while "12" starts at max(0,
            // -2) = 0 and shows "12" unchanged.
            viewHolder.getRecunameView().setText(String.format("%s(尾号%s)", hwd.getRecaccname(), hwd.getRecaccount().substring(Math.max(0, hwd.getRecaccount().length()-4)))); //隐藏account
            // The bean's account is overwritten with the displayed "name(尾号xxxx)" text, so the
            // full account number goes no further than this bind.
            hwd.setRecaccount(viewHolder.getRecunameView().getText().toString());

            //点击事件
            if (mOnItemClickListener!=null) {
                viewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(v,hwd);
                    }
                });
            }

		}
	}
	
	private class WidthDrawalViewHolder extends RecordViewHolder {

		public WidthDrawalViewHolder(View view) {
			super(view);
		}
		
	}

}
