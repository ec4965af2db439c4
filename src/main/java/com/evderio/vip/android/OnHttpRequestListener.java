package com.evderio.vip.android;

import org.jalvovel.android.bkloader.ThreadUtils;

/**
 * 后台请求（在工作线程中执行），见 ActionBarFragment.runOnUiThread
 */
public interface OnHttpRequestListener extends ThreadUtils.OnRequestListener {
}
