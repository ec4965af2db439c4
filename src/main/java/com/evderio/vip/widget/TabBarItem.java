/*
 * Builds one tab of a bottom bar as a LinearLayout that inflates a layout holding an icon, a title
 * and a badge dot, then sets them up from XML attributes. It keeps two sets of image, tint and
 * title color, one for the normal state and one for the checked state, and checked swaps between
 * them. setBadgeValue shows a count on the dot or hides the dot. The child views are looked up
 * only when the view is built with an attribute set.
 */
package com.evderio.vip.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evderio.vip.android.R;

public class TabBarItem extends LinearLayout {

    private TextView mBadgeValueTextView;
    private TextView mTitleView;
    private int mImageSrc, mImageTint;
    private String mTitle;
    private int mTitleColor, mSelectedTitleColor;
    private int mSelectedImageSrc, mSelectedImageTint;
    private boolean mChecked;
    private ImageView mImageView;
    private int mBadgeValue;

    public TabBarItem(Context context) {
        super(context);
        // With null attributes initAttrs does nothing, so no layout is inflated and mImageView and
        // mTitleView stay null, while checked depends on both of them.
        initAttrs(context, null);

    }

    public TabBarItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    public TabBarItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
    }

    private void initAttrs(Context context, AttributeSet attrs) {

        if (attrs != null) {

            // The inflate must come first because setBadgeValue and every findViewById below look
            // up children of this layout, which is attached directly to this view.
            LayoutInflater.from(context).inflate(R.layout.tabbar_item, this, true);

            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TabBarItem);

            mBadgeValue = ta.getInt(R.styleable.TabBarItem_badgeValue, 0);
            setBadgeValue(mBadgeValue);

            mImageSrc = ta.getResourceId(R.styleable.TabBarItem_tabImage, R.mipmap.ic_launcher);
            // Colors are ARGB ints. The normal tint defaults to opaque grey, the checked tint
            // defaults to opaque blue, and both images fall back to the launcher icon.
            mImageTint = ta.getColor(R.styleable.TabBarItem_tabImageTint, 0xff888888);

            // 被选中的
            mSelectedImageSrc = ta.getResourceId(R.styleable.TabBarItem_tabSelectedImage, R.mipmap.ic_launcher);
            mSelectedImageTint = ta.getColor(R.styleable.TabBarItem_tabSelectedImageTint, 0xff0000ff);


            mImageView = (ImageView) findViewById(R.id.tabbar_imageview);

            mImageView.setImageResource(mImageSrc);
            mImageView.setColorFilter(mImageTint);

            mTitle = ta.getString(R.styleable.TabBarItem_tabTitle);

            mTitleColor = ta.getColor(R.styleable.TabBarItem_tabTitleColor, 0xff888888); // 默认文字颜色
            mSelectedTitleColor = ta.getColor(R.styleable.TabBarItem_tabSelectedTitleColor, 0xff0000ff); // 默认选中文字颜色

            mTitleView = (TextView) findViewById(R.id.tabbar_textview);
            mTitleView.setTextColor(mTitleColor);
            mTitleView.setText(mTitle);

            mChecked = ta.getBoolean(R.styleable.TabBarItem_tabChecked, false);

            // This call runs only after both child views are found and both states' values are
            // read, because checked uses all of them.
            checked(mChecked);

            ta.recycle();
        }
    }

    /**
     * 消息数量
     */
    public void setBadgeValue(int badgeValue) {
        mBadgeValue = badgeValue;

        // Zero hides the dot with INVISIBLE, so its space in the layout is kept. Any other value,
        // negative ones included, is shown as its decimal text; for example 5 shows "5".
        if (mBadgeValue == 0) {
            findViewById(R.id.tabbar_reddot).setVisibility(View.INVISIBLE);
        } else {
            mBadgeValueTextView = (TextView) findViewById(R.id.tarbar_reddot_badgevalue);
            findViewById(R.id.tabbar_reddot).setVisibility(View.VISIBLE);
            mBadgeValueTextView.setText(String.valueOf(badgeValue));
        }
    }

    /**
     * 用于显示隐藏选中的图标
     */
    public void checked(boolean checked) {
        mChecked = checked;

        if (checked) {
            mImageView.setImageResource(mSelectedImageSrc);
            mTitleView.setTextColor(mSelectedTitleColor);
            mImageView.setColorFilter(mSelectedImageTint);
        } else {
            mImageView.setImageResource(mImageSrc);
            mTitleView.setTextColor(mTitleColor);
            mImageView.setColorFilter(mImageTint);
        }
    }

    public boolean isChecked() {
        return mChecked;
    }

}
