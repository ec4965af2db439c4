/*
 * An empty activity that adds nothing to AppCompatActivity.
 */
package com.evderio.vip.android.webview;

import android.support.v7.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {
}
