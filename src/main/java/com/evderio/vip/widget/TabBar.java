/*
 * Makes each TabBarItem added as a child behave as one choice in a single-choice group: addView
 * attaches a click listener that unchecks the previously checked item, checks the clicked one,
 * remembers it and reports its view id to the OnCheckedChangeListener. Other kinds of children are
 * added unchanged.
 */
package com.evderio.vip.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 底部导航栏
 */
public class TabBar extends LinearLayout {

    private static final String TAG = TabBar.class.getSimpleName();

    private TabBarItem checkedTabBarItem;
    /**
     * Holds this bar so the anonymous click listener can pass it to the callback.
     */
    private TabBar mTabBar;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public interface OnCheckedChangeListener{
        void onCheckedChange(TabBar tabBar,int checkedId);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    public TabBar(Context context) {
        super(context);
        mTabBar = this;
    }

    public TabBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mTabBar = this;
    }

    public TabBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTabBar = this;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every addView path, including layout inflation, ends in this overload, so items declared
        // in XML are wired as well.
        if(child instanceof TabBarItem){//是TabBarItem
            final TabBarItem item = (TabBarItem)child;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    //处理选中事件
                    if(checkedTabBarItem != null){
                        checkedTabBarItem.checked(false);
                    }
                    item.checked(true);

                    checkedTabBarItem = item;
                    if(mOnCheckedChangeListener != null){
                        mOnCheckedChangeListener.onCheckedChange(mTabBar,item.getId());
                    }
                }
            });
            // An item already checked when it is added is clicked once via post, after it is
            // attached, so the listener also fires for the initial tab.
            if(item.isChecked()){
                checkedTabBarItem = item;
                item.post(new Runnable() {
                    @Override
                    public void run() {
                        item.callOnClick();
                    }
                });
            }
        }
        super.addView(child, index, params);
    }
}
