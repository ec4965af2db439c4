/*
 * Base holder that keeps the row's root view, given at construction, for subclasses and callers.
 */
package com.evderio.vip.android.adapter.viewholder;

import android.view.View;

public abstract class ViewHolder {

    private View rootView;

    public ViewHolder(View view) {
        rootView = view;
    }

    public View getRootView() {
        return rootView;
    }
}
