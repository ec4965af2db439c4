/*
 * Builds a compound row or tile from XML attributes: initAttrs reads the ImageButton styleable set
 * once, inflates a horizontal or vertical layout into this LinearLayout, then finds child views by
 * id and applies image, tint, text, subtitle, notice dot, detail arrow and divider visibility to
 * whichever of them exist. All of that setup runs only when an AttributeSet is passed; with null
 * nothing is inflated and every view field stays null. Afterwards the getters return the inflated
 * views, and setText, setSubText, showNotice and hideNotice change those same views, so they need
 * initAttrs to have found them.
 */
package com.evderio.vip.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evderio.vip.android.R;

public class ImageButton extends LinearLayout{

    /**
     * Image size in pixels from imageWidth and imageHeight; -1 means the attribute was absent.
     */
    private int mImageWidth;
    private int mImageHeight;
    /**
     * Picks which layout is inflated; only the horizontal one gets its detail arrow and indented
     * lines looked up and configured.
     */
    private int mOrientation = LinearLayout.HORIZONTAL;
    private Context mContext;
    private int mImageResource;
    private int mImageTint;//图片着色
    private String mText;
    private int mTextColor;
    private int mTextSize;

    //右侧箭头
    private int mDetailImageResource;
    private boolean showDetail;
    private ImageView mDetailImageView;

    //通知
    private int mNoticeResource;//图标
    private int mNoticeTint;//着色
    private boolean showNotice;
    private ImageView mNoticeImageView;

    //分割线
    private View line1;
    private View line2;
    private View line3;
    private View line4;
    private boolean showLine1,showLine2,showLine3,showLine4;

    //缩进的线的上下线
    private View indenLine1;
    private View indenLine2;
    private boolean showIndenLine1,showIndenLine2;

    //图片视图
    private ImageView mImageView;

    //文本视图
    private TextView mTextView;
    private TextView mSubTextView;
    private String mSubText;
    private int mSubTextColor;
    /**
     * Raw subTextVisibility value: 1 shows the subtitle when it has text, 0 hides it as INVISIBLE,
     * and -1 (absent) leaves the visibility the layout gave it.
     */
    private int mSubTextVisibility;

    public ImageButton(Context context) {
        super(context);
        initAttrs(context,null);
    }

    public ImageButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context,attrs);
    }

    public ImageButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context,attrs);
    }

    /**
     * Must run before any other method here, because findViewById can only resolve the children
     * after the inflate below. Each call inflates another copy of the layout into this view.
     */
    public void initAttrs(Context context, AttributeSet attrs){
        mContext = context;
        if(attrs != null){
            TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.ImageButton);
            if(array != null){
                //判断方向
                mOrientation = array.getInt(R.styleable.ImageButton_buttonOrientation,LinearLayout.HORIZONTAL);

                //图标宽高
                mImageWidth = array.getDimensionPixelSize(R.styleable.ImageButton_imageWidth,-1);
                mImageHeight = array.getDimensionPixelSize(R.styleable.ImageButton_imageHeight,-1);

                // In the vertical branch mDetailImageView, indenLine1 and indenLine2 are never
                // assigned and stay null.
                if(mOrientation == LinearLayout.HORIZONTAL){
                    LayoutInflater.from(context).inflate(R.layout.image_button_horizontal,this,true);

                    mDetailImageView = (ImageView)findViewById(R.id.detailImageView);
                    indenLine1 = findViewById(R.id.indent_small_line);
                    indenLine2 = findViewById(R.id.indent_small_line2);

                    mDetailImageResource = array.getResourceId(R.styleable.ImageButton_detailImage,R.mipmap.ic_detail);
                    showDetail = array.getBoolean(R.styleable.ImageButton_showDetail,true);
                    // GONE frees the arrow's space, unlike the notice dot below, which uses
                    // INVISIBLE.
                    if(! showDetail){
                        mDetailImageView.setVisibility(GONE);
                    }else{
                        if(mDetailImageView != null){//默认是图标
                            if(showDetail) mDetailImageView.setImageResource(mDetailImageResource);
                        }
                    }


                    // The indented lines are only made visible; a false attribute leaves whatever
                    // visibility the layout set.
                    showIndenLine1 = array.getBoolean(R.styleable.ImageButton_showIndentTopLine,false);
                    if(showIndenLine1) indenLine1.setVisibility(VISIBLE);
                    showIndenLine2 = array.getBoolean(R.styleable.ImageButton_showIndentBottomLine,false);
                    if(showIndenLine2) indenLine2.setVisibility(VISIBLE);
                }else{
                    LayoutInflater.from(context).inflate(R.layout.image_button_vertical,this,true);
                }

                //图标
                mNoticeImageView = (ImageView)findViewById(R.id.noticeImageView);
                mNoticeResource = array.getResourceId(R.styleable.ImageButton_noticeImage,R.mipmap.ic_reddot);
                mNoticeTint = array.getColor(R.styleable.ImageButton_noticeTint, Color.RED); //默认是红色

                //是否显示通知
                showNotice = array.getBoolean(R.styleable.ImageButton_showNotice,false);

                // Image and tint (red by default) are applied even when the dot starts hidden, so
                // showNotice later only has to flip visibility.
                if(mNoticeImageView != null){
                    mNoticeImageView.setImageResource(mNoticeResource);
                    mNoticeImageView.setColorFilter(mNoticeTint);
                }
                if(showNotice){
                    mNoticeImageView.setVisibility(VISIBLE);
                } else {
                    mNoticeImageView.setVisibility(INVISIBLE);
                }
                // Makes the whole row take touch events and its pressed state even before any
                // click listener is set.
                this.setClickable(true);

                //取出图片和文本
                mImageView = (ImageView)findViewById(R.id.imageView);
                mTextView = (TextView)findViewById(R.id.textView);
                mSubTextView = (TextView)findViewById(R.id.subTextView);

                //图片
                mImageResource = array.getResourceId(R.styleable.ImageButton_image,R.mipmap.ic_launcher);//默认图片
                // With 0, a fully transparent color, setColorFilter leaves the image looking
                // unchanged.
                mImageTint = array.getColor(R.styleable.ImageButton_imageTint,0);//默认未着色,0
                if(mImageView != null){
                    mImageView.setImageResource(mImageResource);
                    mImageView.setColorFilter(mImageTint);
                    // Only the width is checked: if only imageWidth is given, the height becomes
                    // -1, which equals MATCH_PARENT in LayoutParams.
                    if(mImageWidth != -1){
                        //重新设置大小
                        if(mOrientation == LinearLayout.HORIZONTAL){
                            // The image's parent differs per layout, so its params are cast to
                            // LinearLayout's here and to FrameLayout's in the vertical branch.
                            LayoutParams lps = (LayoutParams) mImageView.getLayoutParams();
                            lps.width = mImageWidth;
                            lps.height = mImageHeight;
                            mImageView.setLayoutParams(lps);
                        }else{
                            FrameLayout.LayoutParams lps = (android.widget.FrameLayout.LayoutParams) mImageView.getLayoutParams();
                            lps.width = mImageWidth;
                            lps.height = mImageHeight;
                            mImageView.setLayoutParams(lps);
                        }
                    }
                }

                //文本
                mText = array.getString(R.styleable.ImageButton_text);
                mTextColor = array.getColor(R.styleable.ImageButton_textColor,Color.BLACK);
                // Read in pixels and applied with COMPLEX_UNIT_PX so the size is not scaled a
                // second time; -1 keeps the layout's size.
                mTextSize = array.getDimensionPixelSize(R.styleable.ImageButton_textSize,-1);
                if(mTextView != null){
                    mTextView.setText(mText);
                    mTextView.setTextColor(mTextColor);
                    if(mTextSize != -1){
                        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,mTextSize);
                    }
                }

                //子标题
                mSubText = array.getString(R.styleable.ImageButton_subText);
                mSubTextColor = array.getColor(R.styleable.ImageButton_subTextColor,Color.GRAY);
                mSubTextVisibility = array.getInt(R.styleable.ImageButton_subTextVisibility,-1);

                if(mSubTextView != null){
                    // Visibility 1 with null or empty text, or -1, leaves the subtitle as the
                    // layout set it.
                    if(mSubText != null && mSubText.length() > 0 && mSubTextVisibility == 1){
                        mSubTextView.setVisibility(VISIBLE);
                        mSubTextView.setText(mSubText);
                        mSubTextView.setTextColor(mSubTextColor);
                    } else if(mSubTextVisibility == 0){
                        mSubTextView.setVisibility(INVISIBLE);
                    }
                }

                //分割线
                line1 = findViewById(R.id.small_line);
                // Each of the four divider lines is only made visible when it exists in the
                // inflated layout and its attribute is true.
                showLine1 = array.getBoolean(R.styleable.ImageButton_showTopLine,false);
                if(line1 != null && showLine1) line1.setVisibility(VISIBLE);
                line2 = findViewById(R.id.small_line2);
                showLine2 = array.getBoolean(R.styleable.ImageButton_showBottomLine,false);
                if(line2 != null && showLine2) line2.setVisibility(VISIBLE);
                line3 = findViewById(R.id.small_line_left);
                showLine3 = array.getBoolean(R.styleable.ImageButton_showLeftLine,false);
                if(line3 != null && showLine3) line3.setVisibility(VISIBLE);
                line4 = findViewById(R.id.small_line_right);
                showLine4 = array.getBoolean(R.styleable.ImageButton_showRightLine,false);
                if(line4 != null && showLine4) line4.setVisibility(VISIBLE);

                // Recycled once every attribute has been read; the array must not be touched after
                // this.
                array.recycle();
            }
        }
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public TextView getTextView(){
        return mTextView;
    }
    public TextView getSubTitleTextView(){
        return mSubTextView;
    }
    /**
     * Also stores the text in mText; mTextView must already exist.
     */
    public void setText(String text) {
        this.mText = text;
        mTextView.setText(mText);
    }

    /**
     * Same visibility rule as initAttrs, except that an empty string is shown when visibility is
     * 1; mSubText itself is not updated.
     */
    public void setSubText(String text){
        if(text != null && mSubTextVisibility == 1){
            mSubTextView.setVisibility(VISIBLE);
            mSubTextView.setText(text);
            mSubTextView.setTextColor(mSubTextColor);
        } else if(mSubTextVisibility == 0){
            mSubTextView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Only visibility changes; the image and tint were set in initAttrs.
     */
    public void showNotice(){
        showNotice = true;
        mNoticeImageView.setVisibility(VISIBLE);
    }

    public  void hideNotice(){
        showNotice = false;
        mNoticeImageView.setVisibility(INVISIBLE);
    }

}
