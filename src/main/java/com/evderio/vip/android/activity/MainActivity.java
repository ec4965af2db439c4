/*
 * Hosts the four bottom-tab pages once a user is logged in, and sends the user to LoginActivity
 * otherwise. Each page is added once under a tag equal to its tab id and afterwards only shown or
 * hidden, so pages keep their state across tab switches. A close broadcast finishes the activity.
 * A leftover crash file opens a crash report screen in SubActivity.
 */
package com.evderio.vip.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evderio.vip.android.R;
import com.evderio.vip.android.ui.AccountPageFragment;
import com.evderio.vip.android.ui.CrashReportFragment;
import com.evderio.vip.android.ui.DiscoverPageFragment;
import com.evderio.vip.android.ui.MainPageFragment;
import com.evderio.vip.android.ui.MinePageFragment;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.FileUtils;
import com.evderio.vip.utils.UpdateManager;
import com.evderio.vip.widget.TabBar;

/**
 * 启动页：没有已登录的用户时转到登录页，否则是底部导航栏下的首页、账户、发现和我的四页
 */
public class MainActivity extends FragmentActivity implements TabBar.OnCheckedChangeListener {

    /** Sent by ActionBarFragment.doForbidden and SettingsFragment's log-out. */
    public static final String ACTION_CLOSE = "com.evderio.vip.android.activity.main.close";

    private static final int[] TABS = {R.id.tabbar_home, R.id.tabbar_account, R.id.tabbar_discover, R.id.tabbar_mine};

    private BroadcastReceiver mCloseReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView leaves mCloseReceiver null, which onDestroy checks
        // before unregistering.
        if (DataManager.getInstance().getUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);

        mCloseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(mCloseReceiver, new IntentFilter(ACTION_CLOSE));

        TabBar tabBar = (TabBar) findViewById(R.id.tabbar);
        tabBar.setOnCheckedChangeListener(this);
        new UpdateManager(this).checkUpdate(tabBar);

        if (FileUtils.getInstance().getCrashFile().exists()) {
            Intent intent = new Intent(this, SubActivity.class);
            // The fragment travels as a serializable extra under FRAGMENT_, the key SubActivity
            // reads.
            intent.putExtra("FRAGMENT_", new CrashReportFragment());
            startActivity(intent);
        }
    }

    /**
     * Each page is made on its first selection and then only shown or hidden.
     */
    @Override
    public void onCheckedChange(TabBar tabBar, int checkedId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // All tabs are handled in one transaction: the checked page is added or shown, every other
        // existing page is hidden, and pages never created stay absent.
        for (int id : TABS) {
            Fragment page = fm.findFragmentByTag(String.valueOf(id));
            if (id == checkedId) {
                if (page == null) {
                    // The tag is the tab id as text, which lets later findFragmentByTag calls find
                    // the page. For example, the home tab is added on its first selection and only
                    // shown on each later one.
                    ft.add(R.id.main_container, newPage(id), String.valueOf(id));
                } else {
                    ft.show(page);
                }
            } else if (page != null) {
                ft.hide(page);
            }
        }
        ft.commit();
    }

    private Fragment newPage(int tabId) {
        switch (tabId) {
            case R.id.tabbar_account:
                return new AccountPageFragment();
            case R.id.tabbar_discover:
                return new DiscoverPageFragment();
            case R.id.tabbar_mine:
                return new MinePageFragment();
            // Any id not listed, including tabbar_home, gets the home page.
            default:
                return new MainPageFragment();
        }
    }

    @Override
    protected void onDestroy() {
        if (mCloseReceiver != null) {
            unregisterReceiver(mCloseReceiver);
        }
        super.onDestroy();
    }
}
