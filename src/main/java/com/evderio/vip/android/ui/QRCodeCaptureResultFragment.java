/*
 * Shows the text pushed to DataManager under this class's name as the result of a scan, on a page
 * titled from resources and with no right action-bar item.
 */
package com.evderio.vip.android.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evderio.vip.android.R;
import com.evderio.vip.utils.DataManager;

/**
 * 扫描结果：显示推送在本类名下的文字
 */
public class QRCodeCaptureResultFragment extends CaptureResultFragment {

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.qrcode_capture_result_title));
        return inflater.inflate(R.layout.fragment_qrcode_capture_result, null, false);
    }

    @Override
    public void initViews(View contentView) {
        TextView textView = (TextView) contentView.findViewById(R.id.capture_result_text);
        // The stored value is cast to String, so whatever pushes it under this key must store
        // text; anything else throws ClassCastException, while null leaves the view empty.
        textView.setText((String) DataManager.getInstance().get(QRCodeCaptureResultFragment.class.getName()));
    }
}
