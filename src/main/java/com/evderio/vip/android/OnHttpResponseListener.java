package com.evderio.vip.android;

import org.jalvovel.android.bkloader.ThreadUtils;

/**
 * 请求的响应（在界面线程中回调），见 ActionBarFragment.runOnUiThread
 */
public interface OnHttpResponseListener extends ThreadUtils.OnResponseListener {
}
