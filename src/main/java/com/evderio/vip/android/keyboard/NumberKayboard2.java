/*
 * Pop-up numeric keypad that edits a MyEditText in place of the system soft keyboard. setEditText
 * wires the field: it suppresses soft input, mirrors every text change into the value buffer,
 * records the cursor through selection callbacks, and opens the pop-up when the field is clicked.
 * Key taps reach onClick, which calls insert or delete; these edit value at the tracked cursor,
 * clip it to two decimal places, write it back to the field and notify the optional
 * OnKeyClickListener. Until setEditText is called, key taps change only value.
 */
package com.evderio.vip.android.keyboard;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.evderio.vip.android.R;
import com.evderio.vip.utils.PopupWindowFactory;
import com.evderio.vip.widget.MyEditText;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

//数字键盘
public class NumberKayboard2 implements View.OnClickListener {

	public static final String TAG = NumberKayboard2.class.getSimpleName();

	// 赋值编辑框，光标设置
	private MyEditText mEditText;
	/**
	 * Previous cursor position, shifted in from curIndex on each selection change; insert puts the
	 * cursor at lastIndex + 1 after rewriting the text.
	 */
	private int lastIndex; // 上一次光标的位置索引
	private int curIndex; // 现在光标的位置索引，与上一次光标位置索引随着输入情况变化

	/**
	 * Working copy of the field's text: afterTextChanged refills it, and insert and delete edit it
	 * before writing it back with setText.
	 */
	private StringBuffer value = new StringBuffer();

	// 设置成员常量
	private static final int[] ids = { R.id.number_key_0, R.id.number_key_1,
			R.id.number_key_2, R.id.number_key_3, R.id.number_key_4,
			R.id.number_key_5, R.id.number_key_6, R.id.number_key_7,
			R.id.number_key_8, R.id.number_key_9, R.id.number_key_dot };

	/**
	 * This keyboard's own buttons, so disableDot blanks the dot on this keyboard.
	 */
	private Button[] buttons = new Button[ids.length];
	/**
	 * When true, onClick ignores taps on the dot key.
	 */
	private boolean disableDot = false;
	private OnKeyClickListener onKeyClickListener;
	private PopupWindow popupWindow;
	private TextChangedListener mTextChangedListener;
	private Activity mActivity;

	public NumberKayboard2(Activity activity) {
		this.mActivity = activity;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View numberKeyboard = inflater.inflate(R.layout.number_keyboard, null,
				false);

		for (int i = 0; i < ids.length; i++) {
			Button btn = (Button) numberKeyboard.findViewById(ids[i]);
			// Labels come from the loop index, so ids must list keys 0 to 9 in order with the dot
			// key last; the dot label then replaces the "10" given to that last entry.
			btn.setText(i + "");
			if (i == ids.length - 1) {
				btn.setText(".");
			}
			btn.setOnClickListener(this);
			buttons[i] = btn;
		}
		numberKeyboard.findViewById(R.id.number_key_del).setOnClickListener(
				this);

		View v = numberKeyboard.findViewById(R.id.number_keyboard_close);
		v.setVisibility(View.VISIBLE);
		v.setOnClickListener(this);

		popupWindow = PopupWindowFactory.createMatchWidthUnfocusable(activity);
		popupWindow.setContentView(numberKeyboard);
		// 设置动画效果
		popupWindow.setAnimationStyle(R.style.dialogMenuAnim);

	}

	/**
	 * 追加输入框文本内容监听
	 * 
	 * @param textChangedListener
	 */
	public NumberKayboard2 addTextChangedListener(
			TextChangedListener textChangedListener) {
		this.mTextChangedListener = textChangedListener;
		return this;
	}

	/**
	 * 设置当前需要编辑的编辑框
	 * 
	 * @param editText
	 */
	public NumberKayboard2 setEditText(final MyEditText editText) {
		this.mEditText = editText;
		hideSoftInputMethod(editText);
		// setText in insert and delete also fires this watcher, so value is refilled from the
		// field after each key tap as well as after typed edits.
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (mTextChangedListener != null) {
					mTextChangedListener.onTextChanged(s, start, before, count);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (mTextChangedListener != null) {
					mTextChangedListener.beforeTextChanged(s, start, count,
							after);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mTextChangedListener != null) {
					mTextChangedListener.afterTextChanged(s);
				}
				try {
					// Clears and refills the same buffer rather than assigning a new one.
					value.delete(0, value.length());
					value.append(s.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		editText.setOnSelectionChangedListener(new MyEditText.OnSelectionChangedListener() {
			@Override
			public void onSelectionChanged(View view, int selStart, int selEnd) {
				// The old cursor moves into lastIndex before the new one is stored, so lastIndex
				// always trails curIndex by one selection change.
				lastIndex = curIndex;
				curIndex = selStart;
			}
		});
		mEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(v);
			}
		});
		return this;
	}

	/**
	 * post runs the click later on the UI thread rather than inside this call, and the click
	 * listener from setEditText then shows the keypad.
	 */
	public NumberKayboard2 callOnClick() {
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

	/***
	 * 选中按键的监听方法
	 * 
	 * @param onKeyClickListener
	 */
	public void setOnKeyClickListener(OnKeyClickListener onKeyClickListener) {
		this.onKeyClickListener = onKeyClickListener;
	}

	public NumberKayboard2 disableDot() {
		// onClick checks this flag, so the dot key stays clickable but its taps do nothing.
		this.disableDot = true;
		// 清空小数点按钮的文字并更换背景
		Button btnDot = buttons[ids.length - 1];
		btnDot.setText("");
		btnDot.setBackgroundResource(R.color.background);
		return this;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.number_keyboard_close:
			hide();
			break;
		case R.id.number_key_del:
			delete(curIndex);
			break;

		default:
			// handle number and dot keys
			for (int i = 0; i < ids.length; i++) {
				if (view.getId() == ids[i]) {
					if (disableDot && view.getId() == R.id.number_key_dot) {
						break;
					}
					String ch = ((Button) view).getText().toString();

					insert(ch, curIndex);
				}
			}
			break;
		}
	}

	/**
	 * insert passes the clipped value through this method; as written it returns its argument
	 * unchanged, and a subclass can override it to rewrite the text before it is shown.
	 */
	public StringBuffer changeValue(StringBuffer value) {
		return value;
	}

	/**
	 * 往光标位置插入
	 * 
	 * @param ch
	 */
	private void insert(String ch, int index) {
		// 光标在开头或已有小数点时不允许输入小数点
		if (ch.equals(".") && (index == 0 || value.indexOf(".") != -1))
			return;
		// Inserts at curIndex, the cursor from the last selection callback.
		value.insert(curIndex, ch);
		/* 处理小数的 */
		String[] values = value.toString().split("\\.", 2);
		if (values.length == 2 && values[1].length() > 2) {
			int dotIndex = value.indexOf(".");
			value.delete(dotIndex + 3, value.length());
		}
		value = changeValue(value);
		if (onKeyClickListener != null) {
			onKeyClickListener.onKeyClick(value.toString());
		}
		if (mEditText != null) {
			mEditText.setText(value);
			// Moves the cursor one past lastIndex, clamped to the text length. Example: typing 7
			// after 12 with lastIndex 2 gives 127 and selection 3.
			if (lastIndex + 1 > value.length()) {
				mEditText.setSelection(value.length());
			} else {
				mEditText.setSelection(lastIndex + 1);
			}
		}
	}

	/**
	 * 删除光标的前一个字符
	 */
	private void delete(int index) {
		// Targets the character before the cursor; with the cursor at 0 the index becomes -1 and
		// nothing changes. Example: value 123 with cursor 2 removes the 2, leaving 13 with the
		// cursor at 1.
		index--;
		if (index >= 0) {
			value.deleteCharAt(index);
			if (onKeyClickListener != null) {
				onKeyClickListener.onKeyClick(value.toString());
			}
			if (mEditText != null) {
				mEditText.setText(value);
				mEditText.setSelection(index);
			}
		}
	}

	/**
	 * 显示键盘
	 * 
	 * @param parent
	 */
	public void show(View parent) {
		// Shows only when hidden, anchored to the bottom of the window that holds parent.
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * 隐藏键盘
	 */
	public void hide() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	public String getValue() {
		return value.toString();
	}

	/**
	 * 
	 * 结果监听器
	 * 
	 */
	public static interface OnKeyClickListener {
		public void onKeyClick(String value);
	}

	public static interface TextChangedListener {
		void onTextChanged(CharSequence s, int start, int before, int count);

		void beforeTextChanged(CharSequence s, int start, int count, int after);

		void afterTextChanged(Editable s);
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 *            屏幕透明度0.0-1.0 1表示完全不透明
	 */
	void setBackgroundAlpha(float bgAlpha) {
		// Writing the attributes back applies the alpha to the whole activity window, not just the
		// pop-up.
		WindowManager.LayoutParams lp = mActivity.getWindow()
				.getAttributes();
		lp.alpha = bgAlpha;
		mActivity.getWindow().setAttributes(lp);
	}

	public void hideSoftInputMethod(EditText editText) {
		// SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the system keyboard closed when the window gains
		// focus.
		mActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// API 16 and up use setShowSoftInputOnFocus, while API 14 and 15 use
		// setSoftInputShownOnFocus. Both are called by reflection with false, and below API 14 the
		// field's input type is set to TYPE_NULL instead.
		int currentapiVersion = Build.VERSION.SDK_INT;
		String methodName = null;
		if (currentapiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			// 4.1
			methodName = "setShowSoftInputOnFocus";
		} else if (currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// 4.0
			methodName = "setSoftInputShownOnFocus";
		}
		if (methodName == null) {
			editText.setInputType(InputType.TYPE_NULL);
		} else {
			Class<EditText> cls = EditText.class;
			Method setShowSoftInputOnFocus;
			try {
				setShowSoftInputOnFocus = cls.getMethod(methodName,
						boolean.class);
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
