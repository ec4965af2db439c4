/*
 * A numeric keypad shown in a bottom PopupWindow that types into an attached EditText in place of
 * the soft keyboard. The constructor inflates the layout and routes every digit, dot, delete and
 * close button to onClick, and setEditText hooks the field so that a tap shows the popup. Two
 * buffers hold the state: value keeps the raw characters and buffer keeps the displayed text, with
 * a separator after every addSpaceN characters. Each key press rebuilds both, writes buffer into
 * the field and moves the cursor to the end. The field's TextWatcher then re-derives both buffers
 * from the text just set. The configuration setters return this so they can be chained.
 */
package com.evderio.vip.android.keyboard;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.evderio.vip.android.R;
import com.evderio.vip.utils.PopupWindowFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SplitNumberKayboard implements View.OnClickListener {

    public static final String TAG = SplitNumberKayboard.class.getSimpleName();
    private PopupWindow popupWindow;
    private View keyboardView;
    private Activity mActivity;

    /**
     * The order matters: indexes 0 to 9 are the digit keys and the constructor labels each button
     * with its index, while the last entry is the dot key.
     */
    private static final int ids[] = {R.id.number_key_0, R.id.number_key_1, R.id.number_key_2, R.id.number_key_3, R.id.number_key_4,
            R.id.number_key_5, R.id.number_key_6, R.id.number_key_7, R.id.number_key_8, R.id.number_key_9, R.id.number_key_dot,};
    /**
     * This keyboard's own buttons, so disableDot() blanks the dot on this keyboard.
     */
    private Button buttons[] = new Button[ids.length];
    /**
     * The raw typed characters without separators. getValue returns them, and they are stored as
     * the field's tag.
     */
    StringBuffer value = new StringBuffer();
    /**
     * The text shown in the field, which is value with separators inserted when grouping is on.
     */
    StringBuffer buffer = new StringBuffer();
    private int cursorIndex = 0;
    private boolean disableDot = false;
    /**
     * -1 means no bound; onClick also ignores a bound that is not positive, or not non-negative
     * for the minimum.
     */
    private int maxValue = -1;
    private int minValue = -1;
    /**
     * Set once mMaxLength characters are typed; key input is then ignored until a delete clears
     * it.
     */
    private boolean disable;
    private boolean isInputDot;
    private boolean isString;
    /**
     * -1 means no length limit.
     */
    private int mMaxLength = -1;
    private int mBufferMaxLength = -1;
    /**
     * Group size for separators; zero or less turns grouping off, and addSpace is the separator
     * text inserted.
     */
    private int addSpaceN = -1;
    private String addSpace = "";

    public SplitNumberKayboard(Activity activity) {
        mActivity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        keyboardView = inflater.inflate(R.layout.number_keyboard, null, false);
        for (int i = 0; i < ids.length; i++) {
            Button btn = (Button) keyboardView.findViewById(ids[i]);
            // The label is the input itself, because onClick appends the button's text to value.
            btn.setText("" + i);
            if (i == ids.length - 1) {
                btn.setText(".");
            }
            btn.setOnClickListener(this);
            buttons[i] = btn;
        }
        keyboardView.findViewById(R.id.number_key_del).setOnClickListener(this);

        View v = keyboardView.findViewById(R.id.number_keyboard_close);
        v.setVisibility(View.VISIBLE);
        v.setOnClickListener(this);
        // The keyboard view is hosted in this popup, which show() anchors to the bottom of the
        // window.
        popupWindow = PopupWindowFactory.createMatchWidthUnfocusable(activity);
        popupWindow.setContentView(keyboardView);
        popupWindow.setAnimationStyle(R.style.dialogMenuAnim);
    }

    private TextChangedListener mTextChangedListener;

    public interface TextChangedListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }

    public SplitNumberKayboard addTextChangedListener(TextChangedListener textChangedListener) {
        this.mTextChangedListener = textChangedListener;
        return this;
    }

    private EditText mEditText;

    /**
     * Binds the field, and the field must be bound before key presses reach the screen. The
     * TextWatcher rebuilds value from whatever text the field receives, with separators stripped,
     * so with a space separator "1234 5" gives the value "12345".
     */
    public SplitNumberKayboard setEditText(EditText editText) {
        this.mEditText = editText;
        hideSoftInputMethod(mEditText);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (mTextChangedListener != null) {
                    mTextChangedListener.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mTextChangedListener != null) {
                    mTextChangedListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mTextChangedListener != null) {
                    mTextChangedListener.afterTextChanged(s);
                }
                try {
                    value.delete(0, value.length());
                    // Any exception while copying is printed and the previous buffers stay as they
                    // were.
                    value.append(s.toString().replace(addSpace, ""));
                    buffer.delete(0, buffer.length());
                    buffer.append(s.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Tapping the field opens the keypad, since hideSoftInputMethod has stopped the system
        // keyboard from appearing.
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(v);
            }
        });
        return this;
    }

    /**
     * The click is posted to the field's queue, so it runs later on the UI thread rather than
     * inside the caller.
     */
    public SplitNumberKayboard callOnClick() {
        if (mEditText != null) {
            mEditText.post(new Runnable() {
                @Override
                public void run() {
                    mEditText.callOnClick();
                }
            });
        }
        return this;
    }

    /**
     * True skips the numeric parse and the min/max clamping, so dots and leading zeros are kept as
     * typed.
     */
    public SplitNumberKayboard isString(boolean string) {
        this.isString = string;
        return this;
    }

    public SplitNumberKayboard setMaxLength(int maxLength) {
        this.mMaxLength = maxLength;
        return this;
    }

    public SplitNumberKayboard addSpace(int n, String chars) {
        this.addSpaceN = n;
        this.addSpace = chars;
        return this;
    }

    private OnKeyClickListener onKeyClickListener;

    public void setOnKeyClickListener(OnKeyClickListener onKeyClickListener) {
        this.onKeyClickListener = onKeyClickListener;
    }

    public interface OnKeyClickListener {
        void onKeyClick(String newText);
    }

    /**
     * Blanks the dot key, and onClick then returns early when the dot key is pressed.
     */
    public SplitNumberKayboard disableDot() {
        disableDot = true;
        Button dot = buttons[ids.length - 1];
        dot.setText("");
        dot.setBackgroundResource(R.color.background);
        return this;
    }

    public SplitNumberKayboard setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public SplitNumberKayboard setMinValue(int minValue) {
        this.minValue = minValue;
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.number_keyboard_close:
                hide();
                break;
            case R.id.number_key_del:
                // Delete removes the last raw character and clears disable, so typing can resume
                // after the length limit was hit.
                int len = value.length();
                if (len - 1 >= 0) {
                    disable = false;
                    value.deleteCharAt(len - 1);

                    // With grouping, the last displayed character is removed, then any separator
                    // left at the end. With groups of 4 and a space, "1234 5" becomes "1234 " and
                    // then "1234".
                    if (addSpaceN > 0) {
                        buffer.deleteCharAt(buffer.length() - 1);
                        deleteChar();
                    } else {
                        buffer.delete(0, buffer.length());
                        buffer.append(value.toString());
                    }

                    if (onKeyClickListener != null) {
                        onKeyClickListener.onKeyClick(buffer.toString());
                    }
                    if (mEditText != null) {
                        Log.i(TAG, buffer.toString());
                        // The tag is the value StringBuffer object itself, so later changes to
                        // value show through the tag.
                        mEditText.setTag(value);
                        // setText fires the TextWatcher, which re-derives value and buffer from
                        // this text.
                        mEditText.setText(buffer.toString());
                        try {
                            mEditText.setSelection(buffer.length());
                        } catch (Exception e) {

                        }
                    }
                }
                break;
            // When the dot is enabled there is no break, so it falls through to the default branch
            // like a digit.
            case R.id.number_key_dot:
                if (disableDot) {
                    return;
                }
            default:
                for (int i = 0; i < ids.length; i++) {
                    if (v.getId() == ids[i]) {
                        if (disable) {
                            // This break leaves only the for loop, and the switch then ends.
                            break;
                        }
                        Button btn = buttons[i];
                        value.append(btn.getText());

                        // The check runs after the append, so with a limit of 6 the sixth key is
                        // accepted and the seventh is ignored.
                        if (mMaxLength != -1 && value.length() >= mMaxLength) {
                            disable = true;
                        }
                        if (!isString) {
                            // In numeric mode the whole value is parsed as a double, so a long run
                            // of digits does not overflow. A leading or second dot makes the parse
                            // throw, so numeric mode is only usable together with disableDot().
                            double val = Double.parseDouble(value.toString());
                            // Clamps to the maximum by replacing the whole value. With a maximum
                            // of 100, typing "150" leaves "100".
                            if (maxValue != -1 && maxValue > 0) {
                                if (val > maxValue) {
                                    value.delete(0, value.length());
                                    value.append(maxValue);
                                }
                            }
                            // The minimum only replaces a value that parses to zero. With a
                            // minimum of 1, typing "0" or "00" gives "1".
                            if (minValue != -1 && minValue >= 0) {
                                if (val == 0) {
                                    value.delete(0, value.length());
                                    value.append(minValue);
                                }
                            }
                            buffer.delete(0, buffer.length());
                            buffer.append(value);
                        }

                        // Grouping rebuilds buffer from value on every press, with the separator
                        // after every addSpaceN characters. With groups of 4 and a space,
                        // "12345678" becomes "1234 5678 ". The trailing separator is stripped only
                        // when value has exactly mMaxLength characters.
                        if (addSpaceN > 0) {
                            if (value.length() > 0) {
                                buffer.append(btn.getText());
                                StringBuffer sb = new StringBuffer();
                                char[] chs = value.toString().toCharArray();
                                for (int x = 0; x < chs.length; x++) {
                                    sb.append(chs[x]);
                                    if ((x + 1) % addSpaceN == 0) {
                                        sb.append(addSpace);
                                    }
                                }
                                buffer.delete(0, buffer.length());
                                buffer.append(sb);
                                if (value.length() == mMaxLength) {
                                    deleteChar();
                                }
                            }
                        } else {
                            buffer.delete(0, buffer.length());
                            buffer.append(value);
                        }

                        Log.i(TAG, "value=" + value + ", buffer=" + buffer);
                        if (onKeyClickListener != null) {
                            onKeyClickListener.onKeyClick(buffer.toString());
                        }
                        if (mEditText != null) {
                            // Setting the text fires the watcher sync. The try around setSelection
                            // guards against the field holding fewer characters than buffer.
                            mEditText.setText(buffer);
                            mEditText.setTag(value);
                            try {
                                mEditText.setSelection(buffer.length());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Removes one trailing separator, and only when buffer actually ends with addSpace.
     */
    private void deleteChar() {
        if (buffer.length() >= addSpace.length()) {
            try {
                int start = buffer.length() - addSpace.length();
                String tail = buffer.substring(start, buffer.length());
                if (tail.equals(addSpace)) {
                    buffer.delete(start, buffer.length());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Showing again while the popup is already visible does nothing.
     */
    public void show(View v) {
        if (!popupWindow.isShowing()) {
            popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    public void hide() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Returns the raw value without separators.
     */
    public String getValue() {
        return value.toString();
    }

    /**
     * Dims or restores the whole activity window by setting its alpha, where 1 is opaque.
     */
    void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mActivity.getWindow().setAttributes(lp);
    }

    /**
     * Keeps the field focusable while hiding the system keyboard. On API 16 and later it calls
     * setShowSoftInputOnFocus(false) by reflection, and on API 14 and 15 it calls
     * setSoftInputShownOnFocus. Below that, or when the method is missing, it sets the input type
     * to TYPE_NULL instead.
     */
    public void hideSoftInputMethod(EditText editText) {
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        String methodName = null;
        int currentVersion = Build.VERSION.SDK_INT;
        if (currentVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            methodName = "setShowSoftInputOnFocus";
        } else if (currentVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // 4.0
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                editText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
