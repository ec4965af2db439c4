/*
 * Shows the outcome of an operation: three text views are filled from DataManager strings under
 * fixed keys, and the one button closes the page.
 */
package com.evderio.vip.android.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.R;
import com.evderio.vip.utils.DataManager;

/**
 * 操作结果页：显示 DataManager 中的 "result-status"、"result-text1"、"result-text2"
 */
public class ResultFragment extends ActionBarFragment implements View.OnClickListener {

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_result, container, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        setTitle("操作结果");
        // ids and keys are paired by index, so keys[i] fills the view ids[i]; both arrays must
        // keep the same length and order.
        int[] ids = {R.id.result_status, R.id.result_text1, R.id.result_text2};
        String[] keys = {"result-status", "result-text1", "result-text2"};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) contentView.findViewById(ids[i])).setText(DataManager.getInstance().getString(keys[i]));
        }
        contentView.findViewById(R.id.button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click that reaches this listener closes the page, and only the button is
        // registered.
        finish();
    }
}
