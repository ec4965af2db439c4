/*
 * Shows a static help page: it sets the title from the freeback_title string, hides the action
 * bar's right item and inflates fragment_freeback as the content.
 */
package com.evderio.vip.android.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.R;

/**
 * 帮助
 */
public class FreebackFragment extends ActionBarFragment {

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.freeback_title));
        return inflater.inflate(R.layout.fragment_freeback, null, false);
    }
}
