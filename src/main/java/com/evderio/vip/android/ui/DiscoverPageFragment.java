/*
 * Builds the Discover tab: five tiles that open web pages or the goods list, plus a popup menu
 * opened from the action bar's right item. One onClick switch routes clicks from both the tiles
 * and the menu entries. The popup is built on the first right-item click and reused after that.
 * Each time it is shown, the window is dimmed, and its dismiss listener undoes the dimming. Web
 * tiles go through openWebPage, which stores the URL in DataManager before starting the web-view
 * fragment.
 */
package com.evderio.vip.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.QRCodeCaptureActivity;
import com.evderio.vip.android.ui.account.PurchaseFragment;
import com.evderio.vip.android.ui.discover.store.GoodsListFragment;
import com.evderio.vip.android.ui.mine.InvitationFragment;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.PopupWindowFactory;
import com.evderio.vip.widget.MyActionBar;

public class DiscoverPageFragment extends ActionBarFragment implements View.OnClickListener {
    public static final String TAG = DiscoverPageFragment.class.getSimpleName();

    @Override
    public boolean titleTextAlignmentCenter() {
        return true;
    }

    @Nullable
    @Override
    public View onAppendView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle("发现");
        return inflater.inflate(R.layout.fragment_discover, null, false);
    }

    @Override
    public boolean showActionBarLeftItem() {
        return false;
    }

    @Override
    public void initViews(View contentView) {

        // 活动、视频、新闻、购物、游戏

        final int[] TAG_IDS = {R.id.discover_activity, R.id.discover_video, R.id.discover_news, R.id.discover_shopping, R.id.discover_game};

        // Every tile shares this fragment as its listener, so each tile id must have a case in
        // onClick.
        for (int i = 0; i < TAG_IDS.length; i++) {
            contentView.findViewById(TAG_IDS[i]).setOnClickListener(this);
        }


        // The right item opens the popup anchored to the clicked item view.
        getMyActionBar().setOnRightItemClickListener(new MyActionBar.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                createAndShowDialog(v);
            }
        });
    }

    /**
     * Null until the first right-item click. After that the same popup and its inflated menu view
     * are reused.
     */
    private PopupWindow mMenuDialog;

    private void createAndShowDialog(View v) {
        // The menu is inflated and wired only once. Later clicks skip straight to showing the
        // existing popup.
        if (mMenuDialog == null) {
            mMenuDialog = PopupWindowFactory.create(getActivity());
            mMenuDialog.setFocusable(true);
            // A white shape with a 10-pixel corner radius is used as the menu panel's background,
            // giving it rounded corners.
            final GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(10);
            View contentView = getActivity().getLayoutInflater().inflate(R.layout.menu, null, false);
            contentView.findViewById(R.id.menu).setBackground(background);
            final int[] BTN_IDS = {R.id.menu_message_box, R.id.menu_scan, R.id.menu_invitation, R.id.menu_parchase_account, R.id.menu_help};
            // The menu buttons share the same listener as the tiles, which is why onClick mixes
            // discover and menu ids.
            for (int i = 0; i < BTN_IDS.length; i++) {
                contentView.findViewById(BTN_IDS[i]).setOnClickListener(this);
            }
            mMenuDialog.setContentView(contentView);
            mMenuDialog.setAnimationStyle(R.style.contextMenuAnim);
            // Dimming is undone in the dismiss listener, so any way of closing the popup (a menu
            // choice, or a tap that dismisses the focusable popup) restores the window.
            mMenuDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    resetWindowDimmed();
                }
            });
        }
        // The popup drops down directly below the anchor with no offset, and the window is dimmed
        // on every show, matching the reset on every dismiss.
        mMenuDialog.showAsDropDown(v, 0, 0);
        setWindowDimmed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.discover_activity:
                openWebPage("http://portal.example/index.php/home/index/pure_activities");
                break;
            case R.id.discover_video:
                openWebPage("http://portal.example/index.php/home/index/video/id/2");
                break;
            case R.id.discover_news:
                openWebPage("http://portal.example/index.php/home/index/pure_news");
                break;
            case R.id.discover_shopping:
                startIntent(new GoodsListFragment());
                break;
            case R.id.discover_game:
                openWebPage("http://portal.example/index.php/home/index/news_xq/id/4/pid/117/tid/21");
                break;
            case R.id.menu_message_box:
                // Each menu entry dismisses the popup before navigating, which also fires the
                // dismiss listener and clears the dimming.
                if (mMenuDialog != null && mMenuDialog.isShowing()) {
                    mMenuDialog.dismiss();
                }
                startIntent(new MessageBoxFragment());
                break;
            case R.id.menu_scan:
                if (mMenuDialog != null && mMenuDialog.isShowing()) {
                    mMenuDialog.dismiss();
                }
                // Scanning starts QRCodeCaptureActivity as a separate activity by class name,
                // unlike the other entries, which push fragments through startIntent.
                Intent intent = new Intent();
                intent.setClassName(getActivity(), QRCodeCaptureActivity.class.getName());
                startActivity(intent);
                break;
            case R.id.menu_invitation:
                if (mMenuDialog != null && mMenuDialog.isShowing()) {
                    mMenuDialog.dismiss();
                }
                startIntent(new InvitationFragment());
                break;
            case R.id.menu_parchase_account:
                if (mMenuDialog != null && mMenuDialog.isShowing()) {
                    mMenuDialog.dismiss();
                }
                startIntent(new PurchaseFragment());
                break;
            case R.id.menu_help:
                if (mMenuDialog != null && mMenuDialog.isShowing()) {
                    mMenuDialog.dismiss();
                }
                startIntent(new FreebackFragment());
                break;
        }
    }

    /**
     * The URL is pushed into DataManager under MyAgentViewFragment.URL before the new fragment is
     * started, so the value is in place when the fragment begins.
     */
    private void openWebPage(String url) {
        DataManager.getInstance().push(MyAgentViewFragment.URL, url);
        startIntent(new MyAgentViewFragment());
    }
}
