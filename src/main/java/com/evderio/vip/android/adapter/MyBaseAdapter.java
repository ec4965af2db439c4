/*
 * Base list adapter that keeps its rows as maps in one list. getView asks the subclass for a
 * holder, which may reuse the recycled view, then binds the row at that position and returns the
 * holder's root view.
 */
package com.evderio.vip.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evderio.vip.android.adapter.viewholder.ViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 列表适配器基类：每行是一条后台（或本地缓存）的 Map 数据；子类建 ViewHolder 并绑定数据。
 * addDatas / clearDatas 之后由调用者 notifyDataSetChanged。
 */
public abstract class MyBaseAdapter extends BaseAdapter {

    /**
     * Shared by subclasses to show dates as year-month-day hour:minute:second.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    protected Context mContext;
    protected OnItemClickListener mOnItemClickListener;
    private final List<Map<String, Object>> mDatas = new ArrayList<>();

    public interface OnItemClickListener {
        void onItemClick(View view, Object data);
    }

    public MyBaseAdapter(Context context) {
        mContext = context;
    }

    public MyBaseAdapter(Context context, List<Map<String, Object>> datas) {
        this(context);
        addDatas(datas);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Appends after the existing rows, so loading later pages keeps the earlier ones; a null list
     * is ignored.
     */
    public void addDatas(List<Map<String, Object>> datas) {
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    public void clearDatas() {
        mDatas.clear();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Map<String, Object> getItem(int position) {
        // An index outside 0 to getCount minus 1 throws from the list.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a row's id changes when the rows before it are
        // cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = createViewHolder(position, convertView, parent);
        bindViewHolder(holder, getItem(position));
        return holder.getRootView();
    }

    protected abstract ViewHolder createViewHolder(int position, View convertView, ViewGroup parent);

    protected abstract void bindViewHolder(ViewHolder holder, Map<String, Object> data);
}
