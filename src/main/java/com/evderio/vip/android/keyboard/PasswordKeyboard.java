/*
 * Shows a six-cell numeric password pad, either in a focusable PopupWindow at the bottom of the
 * screen or, when not closeable, inside a FrameLayout the caller supplies. initKeyboard inflates
 * the layout, wires every key and builds the container; the constructors that take an
 * OnInputCompleteListener call it, while the other two leave that call to the caller. The key
 * handlers share mInputPoint and mText: digits fill cells left to right, delete removes the last
 * one, and both the clear key and a popup dismissal reset them, with the listeners receiving the
 * current text after each change. analyzeResponse reacts to a server Message by shaking the cells
 * and offering retry or a password-reset screen, and a loading view can be swapped in for the
 * keys.
 */
package com.evderio.vip.android.keyboard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.ui.mine.UpdatePaymentPasswordStep1Fragment;
import com.evderio.vip.utils.AlertDialogFactory;
import com.evderio.vip.utils.Message;

public class PasswordKeyboard {

    public static interface OnDismissListener {
        void onDismiss();
    }

    public static interface OnInputCompleteListener {
        void onInputComplete(View contentView, String text);
    }

    public static interface OnInputValueChangeListener {
        void onInputValueChange(View contentView, String text);
    }

    public static interface OnClickForgetPasswordListener {
        void onClickForgetPassowrd();
    }

    private PopupWindow mKeyBoradWindow;
    /**
     * Number of filled cells, from 0 to 6, and also the index of the next cell to fill; digit
     * clicks increment it, delete decrements it and onClear sets it back to 0.
     */
    private int mInputPoint;

    private static final int[] num_ids = new int[] { R.id.num_1, R.id.num_2,
            R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6 };
    /**
     * This keyboard's own views; initKeyboard fills them, so each keyboard's handlers draw on and
     * clear its own grid.
     */
    public final ImageView[] IV_NUM_GRIDS = new ImageView[num_ids.length];

    /**
     * Eleven keys: indices 0 to 9 are labelled with their own index as digits, and the last (dot)
     * key is relabelled as the clear key and given its own handler.
     */
    static final int[] key_ids = new int[] { R.id.number_key_0,
            R.id.number_key_1, R.id.number_key_2, R.id.number_key_3,
            R.id.number_key_4, R.id.number_key_5, R.id.number_key_6,
            R.id.number_key_7, R.id.number_key_8, R.id.number_key_9,
            R.id.number_key_dot};

    public final TextView[] TV_KEYS = new TextView[key_ids.length];

    private Activity mActivity;
    private OnDismissListener mOnDismissListener;
    private OnClickForgetPasswordListener mOnClickForgetPasswordListener;
    private OnInputCompleteListener mOnInputCompleteListener;
    private OnInputValueChangeListener mOnInputValueChangeListener;

    /**
     * Digits entered so far; each key appends one character, so its length stays equal to
     * mInputPoint and delete can truncate it with substring(0, mInputPoint).
     */
    private String mText = "";
    private View mContentView;
    /**
     * When true the pad lives in mKeyBoradWindow and dims the activity window; when false it is
     * embedded in mKeyboardView and mKeyBoradWindow stays null, so show and hide rely on the
     * closeable mode.
     */
    private boolean mCloseable = true;
    private FrameLayout mKeyboardView;
    private View keyboardView;
    private View loadingView;
    /**
     * Current alpha shared by setWindowDimmed and resetWindowDimmed, so each animation starts from
     * where the other stopped.
     */
    private float dimAlpha = 1.0f;

    public PasswordKeyboard(Activity activity) {
        mActivity = activity;
    }

    public PasswordKeyboard(Activity activity,
            OnInputCompleteListener onInputCompleteListener) {
        this(activity, onInputCompleteListener, null, null);
    }

    /**
     * Does not call initKeyboard, so the caller must; with closeable false, keyboardView must be
     * non-null because initKeyboard adds the content view to it.
     */
    public PasswordKeyboard(Activity activity, boolean closeable,
            FrameLayout keyboardView) {
        mActivity = activity;
        mCloseable = closeable;
        mKeyboardView = keyboardView;
    }

    public PasswordKeyboard(Activity activity,
            OnInputCompleteListener onInputCompleteListener,
            OnDismissListener onDismissListener) {
        this(activity, onInputCompleteListener, null, onDismissListener);
    }

    public PasswordKeyboard(Activity activity,
            OnInputCompleteListener onInputCompleteListener,
            OnInputValueChangeListener onInputValueChangeListener,
            OnDismissListener onDismissListener) {
        mActivity = activity;
        mOnDismissListener = onDismissListener;
        mOnInputCompleteListener = onInputCompleteListener;
        mOnInputValueChangeListener = onInputValueChangeListener;
        initKeyboard();
    }

    public PasswordKeyboard setOnDismissListener(
            OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
        return this;
    }
    
    public PasswordKeyboard setOnClickForgetPasswordListener(
            OnClickForgetPasswordListener onClickForgetPasswordListener) {
        mOnClickForgetPasswordListener = onClickForgetPasswordListener;
        return this;
    }

    public PasswordKeyboard setOnInputValueChangeListener(
            OnInputValueChangeListener onInputValueChangeListener) {
        mOnInputValueChangeListener = onInputValueChangeListener;
        return this;
    }

    public PasswordKeyboard setOnInputCompleteListener(
            OnInputCompleteListener onInputCompleteListener) {
        mOnInputCompleteListener = onInputCompleteListener;
        return this;
    }

    /**
     * A fresh content view is inflated on each call, but keyboardView and loadingView are looked
     * up only while they are null, so a second call leaves them pointing at the first inflation's
     * views.
     */
    public PasswordKeyboard initKeyboard() {
        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        mContentView = inflater.inflate(R.layout.password_keyboard, null,
                false);

        if (keyboardView == null) {
            keyboardView = mContentView.findViewById(R.id.number_keyboard);
            keyboardView.setVisibility(View.VISIBLE);
        }

        if (loadingView == null) {
            loadingView = mContentView
                    .findViewById(R.id.number_keyboard_loading);
            loadingView.setVisibility(View.INVISIBLE);
        }



        for (int i = 0; i < num_ids.length; i++) {
            IV_NUM_GRIDS[i] = (ImageView) mContentView.findViewById(num_ids[i]);
            IV_NUM_GRIDS[i].setImageBitmap(null);
        }

        for (int k = 0; k < key_ids.length; k++) {
            TV_KEYS[k] = (TextView) mContentView.findViewById(key_ids[k]);
            if (k == key_ids.length - 1) {
                TV_KEYS[k].setText("清空");
            } else {
                TV_KEYS[k].setText("" + k);
            }
            final int index = k;
            TV_KEYS[k].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Presses are ignored once all six cells are filled. Example: after entering
                    // 1, 2 and 3, pressing 7 fills cell index 3, makes mText "1237" and sets
                    // mInputPoint to 4; only the sixth digit fires onInputComplete.
                    if (mInputPoint + 1 <= 6) {
                        final ImageView imageView = IV_NUM_GRIDS[mInputPoint++];
                        final String text = TV_KEYS[index].getText().toString();
                        // The key label is stored as the cell's tag and then appended from that
                        // tag, so the cell and mText hold the same character.
                        imageView.setTag(text);
                        mText = mText + imageView.getTag();
                        imageView.setImageResource(R.mipmap.ic_reddot);
                        imageView.setColorFilter(Color.BLACK);
                        if (mOnInputValueChangeListener != null)
                            mOnInputValueChangeListener.onInputValueChange(
                                    mContentView, mText);
                        if (mInputPoint == 6 && mOnInputCompleteListener != null)
                            mOnInputCompleteListener.onInputComplete(
                                    mContentView, mText);

                    }
                }
            });
        }

        mContentView.findViewById(R.id.number_key_del).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every filled cell is repainted black first, which undoes the red tint
                        // that shake leaves after a wrong password, and then the last cell is
                        // blanked. Example: mText "123" becomes "12" and mInputPoint becomes 2.
                        if (mInputPoint - 1 >= 0) {
                            for (int i = 0; i < mInputPoint; i++) {
                                IV_NUM_GRIDS[i]
                                        .setImageResource(R.mipmap.ic_reddot);
                                IV_NUM_GRIDS[i].setColorFilter(Color.BLACK);
                            }
                            final ImageView imageView = IV_NUM_GRIDS[--mInputPoint];
                            imageView.setTag("");

                            imageView.setImageBitmap(null);
                            mText = mText.substring(0, mInputPoint);
                            if (mOnInputValueChangeListener != null)
                                mOnInputValueChangeListener.onInputValueChange(
                                        mContentView, mText);
                        }
                    }
                });

        // This must come after the digit loop: setOnClickListener replaces the digit listener that
        // the loop attached to this key, so the clear key never appends its own label.
        TV_KEYS[key_ids.length - 1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing an input that is already empty does nothing and sends no change event.
                if (mText.length() > 0) {
                    onClear(mOnInputValueChangeListener);
                }
            }
        });

        if (mCloseable) {
            // A focusable, outside-touchable window with a transparent background; every
            // dismissal, whether by an outside touch, the close button or hide, runs the listener
            // below.
            mKeyBoradWindow = new PopupWindow(mContentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);

            mKeyBoradWindow.setBackgroundDrawable(new ColorDrawable(0));
            mKeyBoradWindow.setFocusable(true);
            mKeyBoradWindow.setOutsideTouchable(true);
            mKeyBoradWindow.setAnimationStyle(R.style.dialogMenuAnim);
            mKeyBoradWindow
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // 清空输入
                            onClear(mOnInputValueChangeListener);
                            // 重置背景透明度
                            setBackgroundAlpha(1);
                            if (mOnDismissListener != null) {
                                mOnDismissListener.onDismiss();
                            }
                        }
                    });

            View closeDialogView = mContentView
                    .findViewById(R.id.close_dialog);
            closeDialogView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mKeyBoradWindow.dismiss();
                }
            });
        } else {
            // Embedded mode: there is no close button, and the pad is pinned to the bottom of the
            // supplied FrameLayout; the activity window alpha stays untouched because
            // setBackgroundAlpha checks mCloseable.
            mContentView.findViewById(R.id.close_dialog).setVisibility(
                    View.GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            params.gravity = Gravity.BOTTOM;
            mKeyboardView.addView(mContentView, params);
        }
        
        mContentView.findViewById(R.id.forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnClickForgetPasswordListener != null) {
                    mOnClickForgetPasswordListener.onClickForgetPassowrd();
                }
            }
        });

        return this;
    }

    /**
     * Resets the cells and the text without notifying the value-change listener, unlike the clear
     * key and dismissal.
     */
    public void clearInput() {
        onClear(null);
    }

    private void onClear(OnInputValueChangeListener onInputValueChangeListener) {
        for (int i = 0; i < IV_NUM_GRIDS.length; i++) {
            IV_NUM_GRIDS[i].setImageBitmap(null);
            IV_NUM_GRIDS[i].setTag("");
        }
        mText = "";
        mInputPoint = 0;
        if (onInputValueChangeListener != null)
            onInputValueChangeListener.onInputValueChange(mContentView, mText);
    }

    /**
     * Works only in closeable mode. Dims the activity window to 0.8 and restores the keys in case
     * the loading view was left showing.
     */
    public void show(View parent) {
        mKeyBoradWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        setBackgroundAlpha(0.8f);
        reset();
    }

    public void hide() {
        mKeyBoradWindow.dismiss();
    }

    public void reset() {
        keyboardView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Each view is flipped from its own state; after reset the keys are shown and loading is
     * hidden, so one call swaps them and a second call swaps them back.
     */
    public void toggleLoading() {
        if (keyboardView.getVisibility() == View.INVISIBLE) {
            keyboardView.setVisibility(View.VISIBLE);
        } else {
            keyboardView.setVisibility(View.INVISIBLE);
        }

        if (loadingView.getVisibility() == View.INVISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Embedded keyboards leave the activity window alone; the popup's dismiss handler calls this
     * with 1 to undo the 0.8 set by show.
     */
    void setBackgroundAlpha(float bgAlpha) {
        if (mCloseable) {
            WindowManager.LayoutParams lp = mActivity.getWindow()
                    .getAttributes();
            lp.alpha = bgAlpha;
            mActivity.getWindow().setAttributes(lp);
        }
    }
    
    public String getText(){
        return mText;
    }

    /**
     * Paints all six cells as red dots, empty ones included, and shakes the grid; a later delete
     * repaints the filled cells black, and clearing blanks them all.
     */
    private void shake() {
        for (int i = 0; i < IV_NUM_GRIDS.length; i++) {
            IV_NUM_GRIDS[i].setImageResource(R.mipmap.ic_reddot);
            IV_NUM_GRIDS[i].setColorFilter(Color.RED);
        }
        Animation shake = AnimationUtils
                .loadAnimation(mActivity, R.anim.shake);
        mContentView.findViewById(R.id.num_grid).startAnimation(shake);
    }

    /**
     * Created on the first wrong-password response and reused afterwards.
     */
    private AlertDialog mDialog;

    /**
     * Null messages and messages without an error are ignored. An error containing the
     * wrong-password text shakes the pad and shows the retry/forgot dialog; any other error is
     * shown as a long Toast.
     */
    public void analyzeResponse(Message message) {
        if (message != null && message.getError() != null) {
            if (message.getError().contains("密码错误")) {
                shake();
                if (mDialog == null) {
                    mDialog = AlertDialogFactory.createAlertDialog(mActivity,
                            "提示", message.getError(), "重试", "忘记密码？",
                            new AlertDialogFactory.OnItemClickListener() {

                                @Override
                                public void onItemClick(View view, int position) {
                                    mDialog.dismiss();
                                    // Position 0 is taken as the first button label passed above
                                    // and clears the input; position 1, the second label, closes
                                    // the popup and opens SubActivity with an
                                    // UpdatePaymentPasswordStep1Fragment in the "FRAGMENT_" extra.
                                    if (position == 0) {
                                        if (mText.length() > 0) {
                                            onClear(mOnInputValueChangeListener);
                                        }
                                    } else if (position == 1) {
                                        mKeyBoradWindow.dismiss();
                                        Intent target = new Intent();
                                        target.setClass(mActivity, SubActivity.class);
                                        target.putExtra("FRAGMENT_",
                                                new UpdatePaymentPasswordStep1Fragment());
                                        mActivity.startActivity(target);
                                    }
                                }

                            });
                }

                // Skips show when the reused dialog is already on screen, for example after
                // repeated failures.
                if (mDialog != null && !mDialog.isShowing()) {
                    mDialog.show();
                }
            } else {
                Toast.makeText(mActivity, message.getError(),
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Applies the alpha directly, whatever the value of mCloseable, unlike setBackgroundAlpha.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        mActivity.getWindow().setAttributes(lp);
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must run on a thread that has one.
     * Each tick lowers dimAlpha by 0.02 and reposts itself after 1 ms; starting from 1.0 it
     * applies 0.98, 0.96 and so on down to roughly 0.7, then stops once the value falls below 0.7,
     * which leaves dimAlpha one step below the last alpha applied.
     */
    protected void setWindowDimmed() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dimAlpha -= 0.02f;
                if (dimAlpha < 0.7f) {
                    return;
                }

                setWindowAlpha(dimAlpha);

                handler.postDelayed(this, 1);
            }
        }, 1);
    }

    /**
     * Raises dimAlpha by 0.02 per tick until it would exceed 1.0, so from about 0.68 the window
     * climbs back to roughly 1.0; because dimAlpha is shared, running this together with
     * setWindowDimmed makes both step the same value.
     */
    protected void resetWindowDimmed() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dimAlpha += 0.02f;
                if (dimAlpha > 1.0f) {
                    return;
                }

                setWindowAlpha(dimAlpha);

                handler.postDelayed(this, 1);
            }
        }, 1);
    }

}
