package com.evderio.vip.android.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.utils.DataManager;

/**
 * Shows, inside the app, the web page whose address was pushed to DataManager under URL.
 */
public class MyAgentViewFragment extends ActionBarFragment {

    /**
     * Key callers push the address under. It is built from the class name so it cannot clash with
     * other DataManager keys.
     */
    public static final String URL = MyAgentViewFragment.class.getName() + ".URL";

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view rather than in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        // The string under URL is read once, when the view is built. A later push does not reload
        // a page that is already open.
        webView.loadUrl(DataManager.getInstance().getString(URL));
        return webView;
    }
}
