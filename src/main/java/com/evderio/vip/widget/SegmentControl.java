/*
 * Turns a "|"-separated items attribute into a row of RadioButtons in this RadioGroup, with a
 * divider View between neighbours and a rounded outer border drawn as the group's background. Each
 * button's view id is its index, which is how the checked-change listener maps the checked id back
 * to a position. On every change the listener repaints all buttons as unselected, then repaints
 * the checked one as selected and reports its index to the OnCheckedItemListener. setBtnColor
 * gives the first and last buttons backgrounds whose outer corners follow the border's radius.
 */
package com.evderio.vip.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evderio.vip.android.R;

public class SegmentControl extends RadioGroup{

    private OnCheckedItemListener mOnCheckedItemListener;

    public void setOnCheckedItemListener(OnCheckedItemListener onCheckedItemListener) {
        mOnCheckedItemListener = onCheckedItemListener;
    }

    private String items; //选项文字
    private int checkedItemColor; //选中项文字颜色
    private int checkedItemBGColor; //选中项背景颜色
    private int itemColor; //未选中项文字颜色
    private int itemBGColor; //未选中项背景颜色
    /**
     * Default for the selected background, unselected text, border and divider colors.
     */
    private int defaultColor = Color.parseColor("#5baeff"); //默认颜色
    private int borderColor; //边框线颜色
    /**
     * Also used as the group's padding on all sides, so buttons sit inside the stroke.
     */
    private int borderWidth; //边框线宽度
    /**
     * Buttons use radius minus borderWidth for their outer corners; at density 2.0 the defaults
     * 5dp and 1dp give 10 - 2 = 8 px.
     */
    private int radius; //边框线圆角半径
    private int innerColor; //中间隔开线颜色
    private int innerWidth; //中间隔开线宽度

    private int itemHeight; //选项高度
    private int itemPaddingLeft; //选项边距（左、右、上、下）
    private int itemPaddingRight;
    private int itemPaddingTop;
    private int itemPaddingBottom;

    private int textSize;

    /**
     * Indexed by position; each button's view id equals its index.
     */
    private RadioButton[] buttons;

    //选项被选中时的监听事件
    public interface OnCheckedItemListener{
        void onCheckedItem(RadioGroup radioGroup, int checkedIndex);
    }

    public SegmentControl(Context context) {
        super(context);
        init(context,null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    /**
     * Called by both constructors; running it again would add a second set of buttons and
     * dividers.
     */
    void init(Context context, AttributeSet attrs) {
        setOrientation(RadioGroup.HORIZONTAL); //设置RadioGroup的方向为水平
        // Without the items attribute (e.g. built in code) items is null and the control has no
        // items.
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SegmentControl);
        // dpTopx rounds to the nearest pixel, e.g. 1dp at density 1.5 gives (int)(1.5 + 0.5) = 2.
        int dp1 = dpTopx(context, 1); //宽高，需要指定单位（px），这里是1dp的px
        items = array.getString(R.styleable.SegmentControl_items);
        checkedItemColor = array.getColor(R.styleable.SegmentControl_checkedItemColor, Color.WHITE);
        checkedItemBGColor = array.getColor(R.styleable.SegmentControl_checkedItemBackgroundColor, defaultColor);
        itemColor = array.getColor(R.styleable.SegmentControl_itemColor,  defaultColor);
        itemBGColor = array.getColor(R.styleable.SegmentControl_itemBackgroundColor,  Color.WHITE);
        borderColor = array.getColor(R.styleable.SegmentControl_borderColor, defaultColor);
        borderWidth = array.getDimensionPixelSize(R.styleable.SegmentControl_borderWidth,dp1);
        innerColor = array.getColor(R.styleable.SegmentControl_innerColor, defaultColor);
        innerWidth = array.getDimensionPixelSize(R.styleable.SegmentControl_innerWidth, dp1);

        // An index outside the item list leaves no button checked, since no i matches it.
        final int checked = array.getInt(R.styleable.SegmentControl_checkedItem,0); //默认选中第一项

        radius = array.getDimensionPixelSize(R.styleable.SegmentControl_cornerRadius,dpTopx(context, 5));//默认为5dp的px

        itemPaddingLeft = array.getDimensionPixelSize(R.styleable.SegmentControl_itemPaddingLeft,dpTopx(context, 8));
        itemPaddingRight = array.getDimensionPixelSize(R.styleable.SegmentControl_itemPaddingRight,dpTopx(context, 8));
        itemPaddingTop = array.getDimensionPixelSize(R.styleable.SegmentControl_itemPaddingTop,dpTopx(context, 2));
        itemPaddingBottom = array.getDimensionPixelSize(R.styleable.SegmentControl_itemPaddingBottom,dpTopx(context, 2));
        itemHeight = array.getDimensionPixelSize(R.styleable.SegmentControl_itemHeight,dpTopx(context,25));//设置默认是25dp

        textSize = array.getDimensionPixelSize(R.styleable.SegmentControl_segmentTextSize,dpTopx(context,13));

        // split takes a regex, and a bare "|" would match the empty string, so it is escaped;
        // "Day|Week|Month" gives three items.
        final String[] itemArray = items == null ? new String[0] : items.split("\\|"); //特殊字符，需要用两个反斜杠转换

        buttons = new RadioButton[itemArray.length];
        for(int i=0; i<itemArray.length; i++){
            RadioButton btn = new RadioButton(context);
            //设置按钮的大小和边距 ,为了美观，设置内部边距:8dp,2dp
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,itemHeight);
            lps.weight = 1;
            // Removes the radio circle so only the text and background show.
            btn.setButtonDrawable(null);
            btn.setLayoutParams(lps);
            btn.setText(itemArray[i]);//设置内容
            btn.setGravity(Gravity.CENTER);
            btn.setPadding(itemPaddingLeft,itemPaddingTop,itemPaddingRight,itemPaddingBottom);//内部边距
            btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);//文字大小
            btn.setTag("SegmentControl-"+i);
            // Id equals index, so onCheckedChanged can match the checked id to a position in
            // buttons.
            btn.setId(i);
            //设置字体颜色和背景颜色

            if(checked == i){
                btn.setChecked(true);//选中指定项
                btn.setTextColor(checkedItemColor);
                // This plain background is replaced a few lines below by setBtnColor.
                btn.setBackgroundColor(checkedItemBGColor);
            }else{
                btn.setChecked(false);
                btn.setTextColor(itemColor);
                btn.setBackgroundColor(itemBGColor);
            }

            buttons[i] = btn;
            addView(btn);
            // Runs after buttons[i] is stored; setBtnColor compares against buttons.length, which
            // is already sized for all items.
            setBtnColor(i,btn,i==checked?checkedItemBGColor:itemBGColor);

            // Dividers go only between buttons, so n items add n - 1 divider views as extra
            // children of the group.
            if(i!=itemArray.length-1){//不是最后一个
                View inner = new View(context);//添加分割线
                LinearLayout.LayoutParams innerlps = new LinearLayout.LayoutParams(innerWidth, LinearLayout.LayoutParams.MATCH_PARENT);//高为填满
                inner.setLayoutParams(innerlps);
                inner.setBackgroundColor(innerColor);
                addView(inner);
            }
        }

        setPadding(borderWidth,borderWidth,borderWidth,borderWidth);//外部边距和外边框大小一样

        GradientDrawable drawable = new GradientDrawable();//外边框
        drawable.setCornerRadius(radius);//设置圆角半径
        drawable.setStroke(borderWidth,borderColor);//边框宽度和颜色
        setBackground(drawable);

        // Set after all buttons are added, so the initially checked item does not trigger the
        // listener.
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Stays -1 if no button matches, e.g. when the check is cleared and checkedId is
                // -1, and that -1 is passed to the listener.
                int check = -1;
                for(int i=0; i<buttons.length;i++){
                    RadioButton btn = buttons[i];
                    // Every button is reset first, then only the one matching checkedId is
                    // repainted, so at most one looks selected.
                    btn.setTextColor(itemColor);
                    setBtnColor(i,btn,itemBGColor);
                    if(buttons[i].getId() == checkedId){//除去当前选择的以外其他项都未选中
                        //getTag()可获取按钮的tag属性
                        check = i;
                        btn.setTextColor(checkedItemColor);
                        setBtnColor(i,btn,checkedItemBGColor);
                    }
                }

                if(mOnCheckedItemListener != null){
                    mOnCheckedItemListener.onCheckedItem(group,check);
                }
            }
        });
    }

    /**
     * Expects at least as many texts as buttons; extra texts are ignored, and fewer throw
     * ArrayIndexOutOfBoundsException.
     */
    public void setItemText(String[] texts){
        for(int i=0; i<buttons.length;i++){
            buttons[i].setText(texts[i]);
        }
    }

    /**
     * 实现选择的两边有角 其他无角
     * @param index 项的索引
     * @param btn
     * @param color 填充的颜色
     */
    private void setBtnColor(int index,RadioButton btn,int color){
        // Radii come in pairs for top-left, top-right, bottom-right and bottom-left, so the first
        // item rounds its left corners and the last its right ones; a lone item is index 0 and
        // gets left corners only, and middle items get a plain color.
        if(index == 0){
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);//填充颜色
            //相应角的围度
            drawable.setCornerRadii(new float[]{radius - borderWidth,radius - borderWidth,0,0,0,0,
                    radius - borderWidth,radius - borderWidth});
            btn.setBackground(drawable);
        }else if(index == buttons.length - 1){
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);//填充颜色
            //相应角的围度
            drawable.setCornerRadii(new float[]{0,0,radius - borderWidth,radius - borderWidth,
                    radius - borderWidth,radius - borderWidth,0,0});
            btn.setBackground(drawable);
        }else{
            btn.setBackgroundColor(color);
        }
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpTopx(Context context, float dipValue){
        // Adds 0.5 before the int cast to round to nearest, e.g. 25dp at density 1.5 gives
        // (int)(37.5 + 0.5) = 38.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
