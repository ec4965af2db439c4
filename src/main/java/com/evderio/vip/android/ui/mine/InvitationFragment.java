package com.evderio.vip.android.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evderio.vip.android.ActionBarFragment;

/**
 * 邀请二维码（AlertDialogFactory 把生成的二维码图存在本类名下）
 */
public class InvitationFragment extends ActionBarFragment {

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return new LinearLayout(getContext());
    }
}
