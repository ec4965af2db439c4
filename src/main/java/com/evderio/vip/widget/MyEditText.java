/*
 * An EditText that reports every selection change, with the view and the new start and end, to one
 * listener. Setting a listener replaces the previous one; until one is set, changes are only
 * handled by EditText itself.
 */
package com.evderio.vip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * 可监听光标（选区）变化的输入框，供自带的数字键盘在光标处插入和删除
 */
public class MyEditText extends EditText {

    public interface OnSelectionChangedListener {
        void onSelectionChanged(View view, int selStart, int selEnd);
    }

    private OnSelectionChangedListener mOnSelectionChangedListener;

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener onSelectionChangedListener) {
        // One listener at a time; passing null stops the callbacks.
        mOnSelectionChangedListener = onSelectionChangedListener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // 父类构造时也会回调，那时监听器尚未设置
        if (mOnSelectionChangedListener != null) {
            mOnSelectionChangedListener.onSelectionChanged(this, selStart, selEnd);
        }
    }
}
