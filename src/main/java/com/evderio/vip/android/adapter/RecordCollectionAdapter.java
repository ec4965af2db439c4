/*
 * Turns each raw record map into a HistUserCollectionVo by converting it to JSON and back, then
 * fills a shared record_item row with its date, quantity, optional recipient name and a type
 * label. The label comes from the static TRANSACTION_TYPE code table unless the record already
 * carries one. The static block builds that table, a copy without alias codes, and a list of the
 * distinct labels, all public for other code to read. createViewHolder and bindViewHolder override
 * hooks of MyBaseAdapter, which also supplies mContext, DATE_FORMAT and mOnItemClickListener. A
 * click hands the bound bean to the listener after filling in its status text.
 */
package com.evderio.vip.android.adapter;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evderio.vip.android.R;
import com.evderio.vip.android.adapter.viewholder.RecordViewHolder;
import com.evderio.vip.android.adapter.viewholder.ViewHolder;
import com.evderio.vip.android.beans.HistUserCollectionVo;
import com.evderio.vip.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 豆币收取记录适配器
 */
public class RecordCollectionAdapter extends MyBaseAdapter {

    private static final String TAG = RecordCollectionAdapter.class.getSimpleName();

    //field
	public static final SparseArray<String> TRANSACTION_TYPE = new SparseArray<>();
	/**
	 * Not final because the static block replaces it with a clone of TRANSACTION_TYPE.
	 */
	public static SparseArray<String> DISTINCT_TRANSACTION_TYPE = new SparseArray<>();
	/**
	 * Filled from DISTINCT_TRANSACTION_TYPE in ascending key order, because SparseArray keeps its
	 * keys sorted; the labels come out in the order of codes 11, 14, 26, 27, 61, 62.
	 */
	public static final List<String> TRANSACTION_TYPE_LIST = new ArrayList<>();

    static {
        TRANSACTION_TYPE.put(11, "竞价奖转豆种子");
        TRANSACTION_TYPE.put(14, "竞价奖转金豆");

        TRANSACTION_TYPE.put(26, "共享豆转豆种子");
        TRANSACTION_TYPE.put(27, "共享豆转金豆");
        // 22-25 与 26/27 显示相同的类型名称
        TRANSACTION_TYPE.put(22, TRANSACTION_TYPE.get(26));
        TRANSACTION_TYPE.put(23, TRANSACTION_TYPE.get(26));
        TRANSACTION_TYPE.put(24, TRANSACTION_TYPE.get(27));
        TRANSACTION_TYPE.put(25, TRANSACTION_TYPE.get(27));

        TRANSACTION_TYPE.put(61, "金豆兑换豆种子");
        TRANSACTION_TYPE.put(62, "金豆兑换购物豆");

        // DISTINCT_TRANSACTION_TYPE is a copy without the alias codes 22-25, so each display name
        // appears once; removing from the copy leaves TRANSACTION_TYPE intact for lookups.
        DISTINCT_TRANSACTION_TYPE = TRANSACTION_TYPE.clone();
        DISTINCT_TRANSACTION_TYPE.remove(22);
        DISTINCT_TRANSACTION_TYPE.remove(23);
        DISTINCT_TRANSACTION_TYPE.remove(24);
        DISTINCT_TRANSACTION_TYPE.remove(25);

        //生成list
        for(int i=0; i < DISTINCT_TRANSACTION_TYPE.size(); i++) {
            TRANSACTION_TYPE_LIST.add(DISTINCT_TRANSACTION_TYPE.valueAt(i));
        }
	}
	
	//Constructor
	public RecordCollectionAdapter(Context context, List<Map<String, Object>> data){
		super(context, data);
	}

    public RecordCollectionAdapter(Context context) {
        super(context);
    }

	@Override
	protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// holder is stored as the tag; a recycled row reuses the holder already attached to it.
		if (convertView == null) {
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.record_item,null,false);
			convertView.setTag(new CollectionViewHolder(convertView)); //绑定viewHolder

            Log.i(TAG,"convertView==null ... create");
		}
		
		// The cast only works because every row this adapter inflates is tagged with a
		// CollectionViewHolder.
		CollectionViewHolder holder = (CollectionViewHolder)convertView.getTag();
		return holder;
	}

	@Override
	protected void bindViewHolder(ViewHolder holder, Map<String, Object> data) {
		
		if (holder != null) {
			
			CollectionViewHolder viewHolder = (CollectionViewHolder)holder;
			
			//bindData
			final HistUserCollectionVo huc = JSONUtils.toBean(JSONUtils.toJson(data),HistUserCollectionVo.class);

			if(huc.getRecdate() != null){
				viewHolder.getDatetimeView().setText(DATE_FORMAT.format(huc.getRecdate()));
			} else {
				// Clearing the text explicitly stops a recycled row from keeping the previous
				// record's date.
				viewHolder.getDatetimeView().setText("");
			}
			viewHolder.getValueView().setText(String.valueOf(huc.getQuantity()));

			if(huc.getRecuname()!=null){
                viewHolder.getRecunameView().setText(huc.getRecuname());
				viewHolder.getRecunameView().setVisibility(View.VISIBLE);
			} else {
				viewHolder.getRecunameView().setVisibility(View.GONE);
			}

			//通过 键获取 中文类型字符串 设置给 huc.stype
			if(huc.getStype() == null) {
                // A type code missing from the table yields null, and TextView shows null as empty
                // text.
                huc.setStype(TRANSACTION_TYPE.get(huc.getType().intValue()));
            }

            viewHolder.getTypeView().setText(huc.getStype());


            //点击事件
            if (mOnItemClickListener!=null) {
                viewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	//状态处理
                    	if (huc.getStrstatus() == null && huc.getStatus().intValue() == 1) {
							huc.setStrstatus("交易成功");
						}
                        mOnItemClickListener.onItemClick(v,huc);
                    }
                });
            }

		}
	}
	
	private class CollectionViewHolder extends RecordViewHolder {

		public CollectionViewHolder(View view) {
			super(view);
		}
		
	}

}
