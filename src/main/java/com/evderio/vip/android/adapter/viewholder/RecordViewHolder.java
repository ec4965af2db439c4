/*
 * Holds the four text views of one record row. They are looked up once by id when the holder is
 * built, so later binding reads fields instead of searching the view tree each time.
 */
package com.evderio.vip.android.adapter.viewholder;

import android.view.View;
import android.widget.TextView;

import com.evderio.vip.android.R;

public class RecordViewHolder extends ViewHolder {

    protected View rootView;

    protected TextView datetimeView;

    protected TextView valueView;

    protected TextView typeView;

    protected TextView recunameView;

    /**
     * Each lookup returns null if the inflated layout lacks that id, so any getter below can
     * return null.
     */
    public RecordViewHolder(View view) {
        super(view);

        rootView = view;
        datetimeView = (TextView) view.findViewById(R.id.record_datetime);
        valueView = (TextView) view.findViewById(R.id.record_value);
        typeView = (TextView) view.findViewById(R.id.record_type);
        recunameView = (TextView) view.findViewById(R.id.record_recuname);
    }

    @Override
    public View getRootView() {
        return rootView;
    }

    public TextView getRecunameView() {
		return recunameView;
	}

	public TextView getDatetimeView() {
        return datetimeView;
    }

    public TextView getValueView() {
        return valueView;
    }

    public TextView getTypeView() {
        return typeView;
    }
}
