/*
 * Base for the app's support-library screens: it is Serializable so an instance can travel in an
 * Intent extra, and it adds helpers that act on the hosting activity's window, dimming it and
 * keeping the system keyboard hidden.
 */
package com.evderio.vip.android;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.WindowManager;
import android.widget.EditText;

import com.evderio.vip.utils.Common;

import java.io.Serializable;

/**
 * 所有界面的基类：support-v4 的 Fragment，可序列化（经 Intent 的 "FRAGMENT_" 传给 SubActivity），
 * 补上 r7 所缺的 getContext()。
 */
public class BaseFragment extends Fragment implements Serializable {

    private static final long serialVersionUID = 1L;

    public BaseFragment() {
        super();
    }

    /**
     * Returns the hosting activity, so it is null before the fragment is attached and after it is
     * detached.
     */
    public Context getContext() {
        return getActivity();
    }

    /**
     * 弹出窗口时调暗窗口
     */
    public void setWindowDimmed() {
        Common.setWindowDimmed(getActivity());
    }

    /**
     * 弹出窗口关闭后恢复窗口亮度
     */
    public void resetWindowDimmed() {
        Common.resetWindowDimmed(getActivity());
    }

    /**
     * 不弹出系统键盘（由自带的数字键盘输入）
     */
    public void hideSoftInputMethod(EditText editText) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        editText.setShowSoftInputOnFocus(false);
    }
}
