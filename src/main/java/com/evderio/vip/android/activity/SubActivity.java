/*
 * Generic host that shows one fragment taken from the Intent's FRAGMENT_ extra and forwards
 * activity results to it.
 */
package com.evderio.vip.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.evderio.vip.android.R;

/**
 * 显示 Intent 中 "FRAGMENT_" 所带界面（Fragment）的通用 Activity；没有带界面时为空白页。
 */
public class SubActivity extends FragmentActivity {

    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub);
        mFragment = (Fragment) getIntent().getSerializableExtra("FRAGMENT_");
        // After a recreation the fragment manager restores its fragments itself, so the fragment
        // is added only on a fresh start to avoid a second copy.
        if (mFragment != null && savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.sub_container, mFragment).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 界面自己发起的请求已由父类转交；由 Activity 发起的也交给它
        if ((requestCode >> 16) == 0 && mFragment != null) {
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
