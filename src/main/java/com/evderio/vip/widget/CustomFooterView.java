/*
 * A centred TextView used as XRefreshView's footer; each callback only swaps the text for the
 * ready, loading or complete state. The constructor calls onStateReady, so a new footer starts in
 * the ready state.
 */
package com.evderio.vip.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.evderio.vip.android.R;

/**
 * 列表底部的加载提示（XRefreshView 的 footer）
 */
public class CustomFooterView extends TextView implements XRefreshView.FooterCallBack {

    public CustomFooterView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = getResources().getDimensionPixelSize(R.dimen.dp_10);
        setPadding(0, padding, 0, padding);
        setTextColor(getResources().getColor(R.color.colorDefaultText));
        onStateReady();
    }

    @Override
    public void onStateReady() {
        setText("上拉加载更多");
    }

    @Override
    public void onStateLoading() {
        setText("正在加载…");
    }

    @Override
    public void onStateComplete() {
        setText("没有更多了");
    }
}
