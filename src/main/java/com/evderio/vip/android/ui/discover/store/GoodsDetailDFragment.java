/*
 * Shows a goods item's HTML description in a WebView, as one page of a ViewPager. The first time
 * the page becomes visible, setUserVisibleHint runs loadData once; it fetches the text for the id
 * of the Goods passed to setGoods, and the response handler loads it into the WebView. setGoods
 * must be called before that first visit, and setViewPage before the back key is pressed. In
 * onResume the fragment catches the back key and sends the pager back to its first page.
 */
package com.evderio.vip.android.ui.discover.store;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.Goods;
import com.evderio.vip.android.beans.GoodsDesc;

/**
 * 商品详情
 */
public class GoodsDetailDFragment extends ActionBarFragment {

    private ProgressBar mProgressBar;
    private WebView mWebView;
    private static final String TAG = GoodsDetailDFragment.class.getSimpleName();
    /**
     * Guards against loading again when the page becomes visible more than once.
     */
    private boolean isloaded;
    private GoodsDesc mGoodsDesc;
    private Goods mGoods;

    private ViewPager mViewPager;

    /**
     * Never assigned in this class, so it stays 0 and the request always fetches the goods text.
     */
    private int requestType;

    @Override
    public boolean showActionBar() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods_detail_d, container, false);
    }

    public void setGoodsDesc(GoodsDesc goodsDesc) {
        mGoodsDesc = goodsDesc;
    }

    public void setGoods(Goods goods) {
        mGoods = goods;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is set after loadData returns, so only the first visible call loads.
        if (isVisibleToUser && !isloaded) {
            loadData();
            isloaded = true;
        }
    }

    private void loadData() {

        mWebView = getContentView().findViewById(R.id.webView);
        mProgressBar = getContentView().findViewById(R.id.webView_ProgressBar);


        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The progress bar is hidden once loading reaches 100 and is not shown again.
                if (newProgress >= 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        };

        mWebView.setWebChromeClient(webChromeClient);

        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {

                // A thrown exception is sent as what -1 with the exception as obj; the response
                // switch handles only 0, so such failures show nothing.
                Message message = new Message();
                message.what = requestType;
                try {
                    switch (requestType) {
                        case 0:
                            message.obj = getWebServiceGoods().getGoodsText("YOUR_APP_KEY", mGoods.getId());
                            break;
                    }
                } catch (Exception e) {
                    message.obj = e;
                    message.what = -1;
                }
                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(android.os.Message msg) {

                com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());

                switch (msg.what) {

                    case 0:
                        Log.i(TAG, msg.obj.toString());
                        if (message != null && message.getData() != null) {
                            // The response data is used as an HTML string with an about:blank base
                            // URL.
                            mWebView.loadDataWithBaseURL("about:blank", message.getData().toString(), "text/html", "utf-8", null);
                        }
                        break;
                }
            }
        });

    }

    protected void setViewPage(ViewPager viewPager) {
        mViewPager = viewPager;
    }


    /**
     * 实现让viewpage页面返回效果
     */

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and focused for its OnKeyListener to receive the back
        // key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isPress = false;
                // Only the key-up of BACK is handled; returning true there consumes it, so the
                // activity does not also go back, while every other key returns false.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mViewPager.setCurrentItem(0, true);
                        isPress = true;
                    }
                }
                return isPress;
            }
        });
    }
}
