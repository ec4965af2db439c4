/*
 * Builds PopupWindow instances for menus and dialogs: blank windows with preset size and touch
 * behavior, bottom sheets of text buttons, centered alert and list dialogs, and a
 * verification-code dialog with a countdown. The plain create overloads and createMatchWidth share
 * setProperty, and the dialog builders build on them. createAlertDialog(Context) and
 * createListDialog start from create(Context), the titled alert overloads start from
 * createAlertDialog(Context), and createVCodeDialog starts from createMatchParent. The
 * bottom-sheet builders inflate alert_bottom_dialog and fill its btn_container with one TextView
 * and a one-pixel divider per text. Windows are returned without being shown; callers show them.
 */
package com.evderio.vip.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evderio.vip.android.R;

public final class PopupWindowFactory {

    /**
     * Corner radius in dp when passed through dpTopx; the per-row radii in create(Context,
     * String[]) use it directly as pixels.
     */
    private static final int RADIUS = 5;

    /**
     * Wraps an existing view in a window with the shared defaults from setProperty.
     */
    public static PopupWindow create(View view) {
        PopupWindow popupWindow = new PopupWindow();
        setProperty(popupWindow);
        popupWindow.setContentView(view);
        return popupWindow;
    }

    /**
     * The context is not read. The window has no content view until the caller sets one.
     */
    public static PopupWindow create(Context context) {
        PopupWindow popupWindow = new PopupWindow();
        setProperty(popupWindow);
        return popupWindow;
    }

    /**
     * Same defaults as create, but the width spans the parent.
     */
    public static PopupWindow createMatchWidth(Context context) {
        PopupWindow popupWindow = new PopupWindow();
        setProperty(popupWindow);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        return popupWindow;
    }

    public static PopupWindow createMatchParent(Context context) {
        PopupWindow popupWindow = createMatchWidth(context);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // Overrides the outside-touchable flag that setProperty turned on.
        popupWindow.setOutsideTouchable(false);
        return popupWindow;
    }

    /**
     * Every window built through here starts wrap-content in both dimensions, touchable, focusable
     * and outside-touchable, with a fully transparent background; callers that change one value
     * afterwards keep the rest.
     */
    private static void setProperty(PopupWindow popupWindow) {
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * Skips setProperty, so only size and touch flags are set; focus and background stay at
     * PopupWindow defaults.
     */
    public static PopupWindow createMatchWidthUnfocusable(Context context) {
        PopupWindow popupWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        return popupWindow;
    }

    public static int dpTopx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel. For example, 5
        // dp at density 1.5 gives 7.5 + 0.5 = 8.0, so 8 px, and at density 2.0 gives 10.5, so 10
        // px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * max drives the countdown in createVCodeDialog; each dialog counts its own ticks.
     */
    public static final int max = 120;
    /**
     * Bottom menu with one row per text. Tapping a row shows a toast of its text and leaves the
     * window open; the cancel button dismisses it.
     */
    public static PopupWindow create(final Context context, String[] texts) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindowContentView = inflater.inflate(R.layout.alert_bottom_dialog, null, false);
        PopupWindow popupWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(popupWindowContentView);
        popupWindow.setAnimationStyle(R.style.dialogMenuAnim);//自定义显示动画

        //修改圆角背景
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(dpTopx(context, RADIUS));
        // Nearly opaque white (alpha 248 of 255) behind the whole button group, with rounded
        // corners.
        shape.setColor(Color.argb(248, 255, 255, 255));
        popupWindowContentView.findViewById(R.id.btn_container).setBackground(shape);

        LinearLayout btn_container = (LinearLayout) popupWindowContentView.findViewById(R.id.btn_container);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // An empty array adds no rows, leaving only the cancel button.
        for (int i = 0; i < texts.length; i++) {
            final TextView textView = new TextView(context);
            textView.setText(texts[i]);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(context.getResources().getColor(R.color.colorDefaultText));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.dialog_button_textsize));
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.dp_10);
            textView.setPadding(0, padding, 0, padding);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            // The radii array holds x/y pairs for top-left, top-right, bottom-right and
            // bottom-left, so the first row rounds its top corners and the last row its bottom
            // ones. A single text takes only the first branch, so its bottom corners stay square.
            // These two shapes get no fill, so the group background shows through them.
            if (i == 0) {
                GradientDrawable shape0 = new GradientDrawable();
                shape0.setCornerRadii(new float[]{RADIUS, RADIUS, RADIUS, RADIUS, 0, 0, 0, 0});
                textView.setBackground(shape0);
            } else if (i == texts.length - 1) {
                GradientDrawable shape1 = new GradientDrawable();
                shape1.setCornerRadii(new float[]{0, 0, 0, 0, RADIUS, RADIUS, RADIUS, RADIUS});
                textView.setBackground(shape1);
            } else {
                textView.setBackgroundColor(Color.argb(248, 255, 255, 255));
            }
            btn_container.addView(textView);
            // A one-pixel divider follows every row, including the last one.
            final View devider = new View(context);
            LinearLayout.LayoutParams layoutParams_devider = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            devider.setLayoutParams(layoutParams_devider);
            devider.setBackgroundColor(context.getResources().getColor(R.color.colorDevider2));
            btn_container.addView(devider);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, textView.getText().toString(), Toast.LENGTH_SHORT).show();
                }
            });
        }

        // The cancel button comes from the inflated layout rather than the loop and gets its own
        // rounded background.
        TextView cancel = (TextView) popupWindowContentView.findViewById(R.id.cancel);
        GradientDrawable shapeCancel = new GradientDrawable();
        shapeCancel.setCornerRadius(dpTopx(context, RADIUS));
        shapeCancel.setColor(Color.argb(248, 255, 255, 255));
        cancel.setBackground(shapeCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        return popupWindow;
    }

    /**
     * Bottom menu whose rows report their index: tapping row i dismisses the window, then calls
     * onItemClick with i. With a null listener, tapping a row does nothing and the window stays
     * open.
     */
    public static PopupWindow createNormal(final Context context, String[] texts, final OnItemClickListener onItemClickListener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupWindowContentView = inflater.inflate(R.layout.alert_bottom_dialog, null, false);
        popupWindowContentView.setBackgroundColor(Color.WHITE);
        final PopupWindow popupWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(popupWindowContentView);
        popupWindow.setAnimationStyle(R.style.dialogMenuAnim);//自定义显示动画

        LinearLayout btn_container = (LinearLayout) popupWindowContentView.findViewById(R.id.btn_container);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        for (int i = 0; i < texts.length; i++) {
            TextView textView;
            textView = new TextView(context);
            textView.setText(texts[i]);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(context.getResources().getColor(R.color.colorDefaultText));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.dialog_button_textsize));
            int padding = context.getResources().getDimensionPixelOffset(R.dimen.dp_12);
            textView.setPadding(0, padding, 0, padding);
            // Replaces the default text color set earlier in this loop.
            textView.setTextColor(context.getResources().getColor(R.color.colorAccent));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            final GradientDrawable shape = new GradientDrawable();
            // GradientDrawable.setColor with a ColorStateList needs API 21. On older versions the
            // shape has no fill, so rows get no pressed highlight.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Specs are matched in order. The first matches any state without pressed and
                // gives a transparent fill; the second applies while pressed and gives the second
                // color.
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_pressed},
                };
                int[] colors = new int[]{Color.TRANSPARENT, Color.parseColor("#BBBBBBBB")};
                ColorStateList colorStateList = new ColorStateList(states, colors);
                shape.setColor(colorStateList);
            }
            textView.setBackground(shape);
            btn_container.addView(textView);
            final View devider = new View(context);
            LinearLayout.LayoutParams layoutParams_devider = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            devider.setLayoutParams(layoutParams_devider);
            devider.setBackgroundColor(Color.parseColor("#aaaaaa"));
            btn_container.addView(devider);
            // Copied into a final local so that each listener keeps its own position rather than
            // the loop counter.
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener != null){
                        popupWindow.dismiss();
                        onItemClickListener.onItemClick(v, index);
                    }
                }
            });
        }

        // Cancel gets the same pressed highlight. It only dismisses and never calls the listener.
        TextView cancel = (TextView) popupWindowContentView.findViewById(R.id.cancel);
        final GradientDrawable shapeCancel = new GradientDrawable();
        //点击弹出效果
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_pressed},
                    new int[]{android.R.attr.state_pressed},
            };
            int[] colors = new int[]{Color.TRANSPARENT, Color.parseColor("#BBBBBBBB")};
            ColorStateList colorStateList = new ColorStateList(states, colors);
            shapeCancel.setColor(colorStateList);
        }
        cancel.setBackground(shapeCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        return popupWindow;
    }

    /**
     * Centered dialog from alert_center_dialog on a rounded white background, with the setProperty
     * defaults from create(Context). Title, message and buttons are left for the caller or the
     * overloads below to fill.
     */
    public static PopupWindow createAlertDialog(final Context context) {
        PopupWindow popupWindow = create(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindowContentView = inflater.inflate(R.layout.alert_center_dialog, null, false);
        //修改圆角背景
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(dpTopx(context, RADIUS));
        shape.setColor(Color.WHITE);
        popupWindowContentView.setBackground(shape);
        popupWindow.setContentView(popupWindowContentView);
        popupWindow.setAnimationStyle(R.style.dialogMenuCenterAnim);
        return popupWindow;
    }

    /**
     * Centered list dialog: the adapter supplies the rows and the given listener handles taps. The
     * listener is attached as is, so a tap does not close the window unless the listener closes
     * it.
     */
    public static PopupWindow createListDialog(final Context context, BaseAdapter baseAdapter, final AdapterView.OnItemClickListener onItemClickListener) {
        PopupWindow popupWin = create(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindowContentView = inflater.inflate(R.layout.list_dialog, null, false);
        ListView list = (ListView) popupWindowContentView.findViewById(R.id.list);
        list.setAdapter(baseAdapter);
        list.setOnItemClickListener(onItemClickListener);
        //修改圆角背景
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(dpTopx(context, RADIUS));
        // Alpha 246 of 255 leaves the list background slightly translucent.
        shape.setColor(Color.argb(246, 255, 255, 255));
        popupWindowContentView.setBackground(shape);
        popupWin.setContentView(popupWindowContentView);
        popupWin.setAnimationStyle(R.style.dialogMenuCenterAnim);
        return popupWin;
    }

    /**
     * 只有一个关闭按钮的提示框
     */
    private static PopupWindow createAlertDialog(final Context context, String title, String message, String no) {
        final PopupWindow pop = createAlertDialog(context);
        View popupWindowContentView = pop.getContentView();
        TextView titleView = (TextView) popupWindowContentView.findViewById(R.id.title);
        titleView.setText(title);
        TextView messageView = (TextView) popupWindowContentView.findViewById(R.id.message);
        messageView.setText(message);
        // Hides the confirm button and its split line so that only btn_no remains, and that button
        // dismisses the window.
        popupWindowContentView.findViewById(R.id.btn_split_line).setVisibility(View.GONE);
        popupWindowContentView.findViewById(R.id.btn_yes).setVisibility(View.GONE);
        TextView noBtn = (TextView) popupWindowContentView.findViewById(R.id.btn_no);
        noBtn.setText(no);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        return pop;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 带取消和确认按钮的提示框，取消回调位置0，确认回调位置1
     */
    private static PopupWindow createAlertDialog(final Context context, String title, String message, String no, String yes, final OnItemClickListener onItemClickListener) {
        // Uses the same layout as the single-button overload but keeps both buttons visible.
        // Neither button dismisses the window, so closing it is left to whoever holds the returned
        // window.
        final PopupWindow pop = createAlertDialog(context);
        View popupWindowContentView = pop.getContentView();
        TextView titleView = (TextView) popupWindowContentView.findViewById(R.id.title);
        titleView.setText(title);
        TextView messageView = (TextView) popupWindowContentView.findViewById(R.id.message);
        messageView.setText(message);
        TextView noBtn = (TextView) popupWindowContentView.findViewById(R.id.btn_no);
        noBtn.setText(no);
        TextView yesBtn = (TextView) popupWindowContentView.findViewById(R.id.btn_yes);
        yesBtn.setText(yes);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, both buttons do nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, 0);
                }
            }
        });
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, 1);
                }
            }
        });
        return pop;
    }

    /**
     * 验证码对话框，倒计时期间发送按钮不可用
     */
    public static PopupWindow createVCodeDialog(final Context context, String receiver, boolean mobile, boolean email) {
        // Full-screen window with outside touches turned off, taken from createMatchParent.
        PopupWindow pop = createMatchParent(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindowContentView = inflater.inflate(R.layout.vcode_dialog, null, false);
        pop.setContentView(popupWindowContentView);
        TextView textView = (TextView) popupWindowContentView.findViewById(R.id.send_vcode_text);
        // When mobile is true, the phone message is used; otherwise the email message is used,
        // whatever the email flag holds.
        if (mobile) {
            textView.setText(context.getString(R.string.send_vcode_mobile, receiver));
        } else {
            textView.setText(context.getString(R.string.send_vcode_email, receiver));
        }
        final TextView sendVCode = (TextView) popupWindowContentView.findViewById(R.id.send_vcode);

        final String countdownFormat = context.getString(R.string.send_vcode);
        final String sendLabel = context.getString(R.string.send_vcode2);
        // The Handler binds to the looper of the calling thread, so this method must run on a
        // thread with a looper, normally the main thread, where the text updates then run.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            // Starts at 0 for the first run, which comes one second after the dialog is built.
            private int curr = 0;

            @Override
            public void run() {
                // For example, the first run sees 0, sets curr to 1 and shows 120. The run that
                // sees 120 shows 0. The next run sees 121 > 120, restores the send label, enables
                // the button and posts nothing further, about 122 seconds after creation.
                if (curr++ > max) {
                    sendVCode.setText(sendLabel);
                    sendVCode.setEnabled(true);
                } else {
                    // Reposts before updating the text to keep one-second spacing. The chain keeps
                    // running after the window is dismissed, until the count ends.
                    handler.postDelayed(this, 1000);
                    // countdownFormat must hold one integer placeholder for the remaining seconds,
                    // max + 1 - curr.
                    sendVCode.setText(String.format(countdownFormat, max + 1 - curr));//count down
                    sendVCode.setEnabled(false);
                }
            }
        }, 1000);
        return pop;
    }
}
