/*
 * Inflates the myactionbar layout into itself, then reads the MyActionBar attributes to show or
 * hide the left and right items, load their images and tints, optionally swap the right item's
 * image for a text view, and set the title and its alignment. Clicks on the two item containers
 * reach this class's onClick and are passed on by view id to the left or right listener.
 * getRightItemTextView empties the right container and puts a new text view in it, so it serves
 * both initAttrs and callers who want a text right item later.
 */
package com.evderio.vip.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evderio.vip.android.R;

/**
 * Title bar with a left item, a right item (image or text) and a right red dot; built in code
 * (no attributes) it takes the attributes' defaults.
 */
public class MyActionBar extends LinearLayout implements View.OnClickListener{

    private TextView mTitleView;
    private String mTitle;
    private ImageView mLeftImageView;
    private ImageView mRightImageView;

    private int mLeftItemImageSrc;
    private int mLeftItemImageTint;
    private int mLeftItemImagePressTint;//左侧按钮按压时候的着色

    private int mRightItemImageSrc;
    private int mRightItemImageTint;
    private int mRightItemImagePressTint;//右侧按钮按压时候的着色

    private Context mContext;
    /**
     * Pixel size for the right text view; it stays 0 when showRightItem is false, and
     * getRightItemTextView applies whatever it holds.
     */
    private int mRightItemTextSize;
    private int mRightItemTextColor;
    private int mRightItemTextPressColor;
    private TextView mTextView;
    /**
     * Set to true once getRightItemTextView has replaced the right item's content; nothing resets
     * it.
     */
    private boolean showRightItemText;
    /**
     * 0 left, 1 center, 2 right, as handled by setTitleAlign.
     */
    private int mTitleAlign;

    private OnLeftItemClickListener mOnLeftItemClickListener;
    public void setOnRightItemClickListener(OnRightItemClickListener onRightItemClickListener) {
        mOnRightItemClickListener = onRightItemClickListener;
    }

    public void setOnLeftItemClickListener(OnLeftItemClickListener onLeftItemClickListener) {
        mOnLeftItemClickListener = onLeftItemClickListener;
    }

    private MyActionBar.OnRightItemClickListener mOnRightItemClickListener;
    public MyActionBar(Context context) {
        super(context);
        initAttrs(context,null);
    }

    public MyActionBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context,attrs);
    }

    public MyActionBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context,attrs);
    }

    //初始化视图以及属性
    private void initAttrs(Context context, @Nullable AttributeSet attrs){

        // The layout is inflated before any attribute is read, because every branch below finds
        // child views by id.
        mContext = context;

        //根据其布局生成布局
        LayoutInflater.from(context).inflate(R.layout.myactionbar,this,true);
        //设置属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.MyActionBar);
        if(typedArray != null){
            //左侧按钮以及图标
            boolean showLeftItem = typedArray.getBoolean(R.styleable.MyActionBar_showLeftItem,true);
            // Looked up before the branch so that hideLeftItem can hide it when showLeftItem is
            // false.
            mLeftImageView = (ImageView)findViewById(R.id.actionbar_left_item_image);
            if(showLeftItem){
                // The listener is attached only when the item is shown, so a hidden left container
                // never forwards clicks to onClick.
                findViewById(R.id.actionbar_left_item).setOnClickListener(this);

                mLeftItemImageSrc = typedArray.getResourceId(R.styleable.MyActionBar_leftItemImageSrc,R.mipmap.ic_return);
                mLeftItemImageTint = typedArray.getColor(R.styleable.MyActionBar_leftItemImageTint,Color.WHITE);
                mLeftItemImagePressTint = typedArray.getColor(R.styleable.MyActionBar_leftItemImagePressTint, Color.GRAY);//默认按下时的着色
                mLeftImageView.setImageResource(mLeftItemImageSrc);
                mLeftImageView.setColorFilter(mLeftItemImageTint);
            }else{
                hideLeftItem();
            }
            //右侧红点
            boolean showRightNotice = typedArray.getBoolean(R.styleable.MyActionBar_showRightNotice,false);
            // The dot is only ever turned visible here; false leaves the layout's visibility.
            if(showRightNotice) showRightRedDot();
            //右侧按钮以及图标
            boolean showRightItem = typedArray.getBoolean(R.styleable.MyActionBar_showRightItem,true);
            if(showRightItem){
                findViewById(R.id.actionbar_right_item).setOnClickListener(this);

                String rightItemText = typedArray.getString(R.styleable.MyActionBar_rightItemText);
                // Kept in pixels, as getRightItemTextView sets it; the default is 16sp.
                mRightItemTextSize = typedArray.getDimensionPixelSize(R.styleable.MyActionBar_rightItemTextSize,
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, context.getResources().getDisplayMetrics()));//默认是16sp
                mRightItemTextColor = typedArray.getColor(R.styleable.MyActionBar_rightItemTextColor, Color.WHITE);//默认是白色
                mRightItemTextPressColor = typedArray.getColor(R.styleable.MyActionBar_rightItemTextPressColor,Color.WHITE);//默认也是白色
                // Non-empty rightItemText wins: the right container's children are replaced by a
                // text view, the image attributes are not read, and mRightImageView stays null.
                if(rightItemText != null && rightItemText.length() > 0){
                    //设置文本
                    getRightItemTextView().setText(rightItemText);
                }else{
                    //通过图片加载
                    mRightItemImageSrc = typedArray.getResourceId(R.styleable.MyActionBar_rightItemImageSrc,R.mipmap.ic_add);
                    mRightItemImageTint = typedArray.getColor(R.styleable.MyActionBar_rightItemImageTint,Color.WHITE);
                    mRightItemImagePressTint = typedArray.getColor(R.styleable.MyActionBar_rightItemImagePressTint, Color.GRAY);
                    // getRightItemImageView does not use this field; it looks the view up by id on
                    // each call.
                    mRightImageView = (ImageView)findViewById(R.id.actionbar_right_item_image);
                    mRightImageView.setImageResource(mRightItemImageSrc);
                    mRightImageView.setColorFilter(mRightItemImageTint);

                }
            }else{
                // INVISIBLE keeps the right slot's space in the bar, unlike GONE.
                hideRightItem();
            }
            //标题
            mTitle = typedArray.getString(R.styleable.MyActionBar_title);
            // Default 0 aligns the title left.
            mTitleAlign = typedArray.getInt(R.styleable.MyActionBar_titleAlign,0);
            mTitleView = (TextView)findViewById(R.id.actionbar_title);
            mTitleView.setText(mTitle);
            setTitleAlign(mTitleAlign);

            //最后回收
            typedArray.recycle();
        }
    }

    //获取左侧图标视图
    public ImageView getLeftItemImageView(){
        return mLeftImageView;
    }

    //获取右侧图标视图
    public ImageView getRightItemImageView(){
        // Found by id each time rather than read from mRightImageView, which is null when the
        // right item was set up as text.
        return (ImageView)findViewById(R.id.actionbar_right_item_image);
    }

    /**
     * Hides the left divider with GONE and only the image with INVISIBLE; the container stays and
     * keeps any click listener set in initAttrs.
     */
    public void hideLeftItem(){
        findViewById(R.id.actionbar_left_item_line).setVisibility(GONE);
        mLeftImageView.setVisibility(INVISIBLE);
    }
    public void hideRightItem(){
        findViewById(R.id.actionbar_right_item).setVisibility(INVISIBLE);
    }

    public void showRightRedDot(){
        findViewById(R.id.actionbar_right_item_reddot).setVisibility(VISIBLE);
    }

    //获取左侧图标视图容器
    public View getLeftItem(){
        return findViewById(R.id.actionbar_left_item);
    }
    //获取右侧图标视图容器
    public View getRightItem(){
        return findViewById(R.id.actionbar_right_item);
    }

    public void hideItems(){
        hideLeftItem();
        hideRightItem();
    }

    /**
     * Returns this bar instead of the window's root view, narrowing the return type to
     * LinearLayout.
     */
    @Override
    public LinearLayout getRootView(){
        return this;
    }

    //获取右侧文本视图
    public TextView getRightItemTextView(){

        //设置标志位
        showRightItemText = true;

        //加载视图
        FrameLayout rightItem = (FrameLayout)findViewById(R.id.actionbar_right_item);
        //移除视图
        rightItem.removeAllViews();
        //添加文本视图
        mTextView = new TextView(mContext);
        // Each call builds a fresh text view and discards the previous one, taking the pixel size
        // and color read in initAttrs; callers should keep the returned view.
        mTextView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mRightItemTextSize);
        mTextView.setTextColor(mRightItemTextColor);
        mTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        rightItem.addView(mTextView);
        return mTextView;
    }

    public View getContentView(){
        return findViewById(R.id.actionbar_content_view);
    }

    //设置标题位置
    public void setTitleAlign(int titleAlign){
        // Values other than 0, 1 and 2 are stored but leave the current gravity; mTitleView must
        // already be set by initAttrs.
        mTitleAlign = titleAlign;
        switch (mTitleAlign){
            case 0://居左显示
                mTitleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case 1://居中显示
                mTitleView.setGravity(Gravity.CENTER);
                break;
            case 2://居右显示
                mTitleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches by the clicked container's id; only these two containers get this listener,
        // and only when they are shown.
        switch(v.getId()){
            case R.id.actionbar_left_item: //左侧按钮被点击
                if(mOnLeftItemClickListener != null) mOnLeftItemClickListener.onLeftItemClick(v);
                break;
            case R.id.actionbar_right_item:
                if(mOnRightItemClickListener != null) mOnRightItemClickListener.onRightItemClick(v);
                break;
            default:
                break;
        }
    }

    public interface OnRightItemClickListener{
        void onRightItemClick(View v);
    }

    public interface OnLeftItemClickListener{
        void onLeftItemClick(View v);
    }
}
