/*
 * Builds the goods detail screen. It picks the goods from a scanned link or from DataManager, puts
 * a tab strip into the action bar and ties it to a three-page pager holding mG, mD and the review
 * page. It then loads the goods by id and, once that reply is handled, their description, passing
 * the goods to mG and the description to mG and mD. Clicks on the bottom purchase, telephone and
 * service views are forwarded to mG. The right action-bar item opens a popup menu with home and
 * orders entries.
 */
package com.evderio.vip.android.ui.discover.store;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.QRCodeCaptureActivity;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.annotation.Action;
import com.evderio.vip.android.beans.Goods;
import com.evderio.vip.android.beans.GoodsDesc;
import com.evderio.vip.utils.Common;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.utils.PopupWindowFactory;
import com.evderio.vip.widget.MyActionBar;

@Action("gi_detail")
public class GoodsDetailFragment extends ActionBarFragment implements View.OnClickListener {

    private static final String TAG = GoodsDetailFragment.class.getSimpleName();
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private Goods mGoods;
    private GoodsDesc mGoodsDesc;
    private GoodsDetailGFragment mG;
    private GoodsDetailEFragment mE;
    private GoodsDetailDFragment mD;
    private PopupWindow mMenuDialog;
    private Uri uri;
    /**
     * Chooses which request loadData makes: 0 fetches the goods, 1 the description. It is set to 1
     * after the first reply and never set back, so any later call fetches only the description.
     */
    private int requestType;

    @Override
    protected int actionBarRightItemImageResource() {
        return R.mipmap.ic_more2;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_goods_detail, container, false);
    }

    @Override
    public void initViews(View contentView) {
        // A scanned QR link with a "gid" parameter takes priority. Without one, the goods come
        // from the object stored in DataManager under the Goods class name. The Uri is removed as
        // it is read, so later goods screens don't show the scanned goods again.
        uri = (Uri) DataManager.getInstance().remove(QRCodeCaptureActivity.class.getName());
        if (uri == null || uri.getQueryParameter("gid") == null)
            mGoods = (Goods) DataManager.getInstance().get(Goods.class.getName());
        else
            mGoods = new Goods(Common.toInteger(uri.getQueryParameter("gid")));

        getMyActionBar().getRootView().setBackgroundColor(Color.WHITE);
        int color666 = getResources().getColor(R.color.colorDefaultText);
        getMyActionBar().getLeftItemImageView().setColorFilter(color666);
        getMyActionBar().getRightItemImageView().setColorFilter(color666);

        mTabLayout = new TabLayout(getActivity());
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lps.gravity = Gravity.CENTER;
        mTabLayout.setLayoutParams(lps);
        int color = getResources().getColor(R.color.color_lightred);
        mTabLayout.setSelectedTabIndicatorColor(color);
        mTabLayout.setSelectedTabIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.dp_2));
        mTabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabLayout.setTabTextColors(Color.BLACK, color);
        // The bar's own content is removed and replaced by the tab strip.
        LinearLayout actionbarContentView = (LinearLayout) getMyActionBar().getContentView();
        actionbarContentView.removeAllViews();
        actionbarContentView.addView(mTabLayout);
        // The titles come from one comma-separated string. getPageTitle indexes it by page, so it
        // needs at least three entries, and setupWithViewPager rebuilds the tabs from those page
        // titles.
        final String[] titles = getString(R.string.goods_detail_header_titles).split(",");
        for (String title : titles) {
            mTabLayout.addTab(mTabLayout.newTab().setText(title));
        }
        mViewPager = (ViewPager) getContentView().findViewById(R.id.viewPager);
        // A limit of 2 with three pages keeps every page alive, so switching tabs never destroys a
        // page and the data it has loaded.
        mViewPager.setOffscreenPageLimit(2);
        // The page order is fixed: 0 is mG, 1 is mD, 2 the reviews. The review page's back key
        // returns to page 0. mG is not given the goods here; it receives them through
        // initGoodsData once the goods reply arrives.
        mG = (GoodsDetailGFragment) page(0, new GoodsDetailGFragment());
        mG.setViewPage(mViewPager);
        mD = (GoodsDetailDFragment) page(1, new GoodsDetailDFragment());
        mD.setViewPage(mViewPager);
        mD.setGoods(mGoods);
        mE = (GoodsDetailEFragment) page(2, new GoodsDetailEFragment());
        mE.setViewPage(mViewPager);
        mE.setGoods(mGoods);
        // The instances are taken or created here and returned as they are by getItem, so the
        // setGoods and setViewPage calls above apply to the pages actually shown.
        final ActionBarFragment[] fragments = {mG, mD, mE};
        // The pages are held by getFragmentManager, not the child manager, which is why page()
        // looks them up there.
        mViewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        mTabLayout.setupWithViewPager(mViewPager);

        getContentView().findViewById(R.id.goods_detail_service_man2).setOnClickListener(this);
        getContentView().findViewById(R.id.goods_detail_purchase).setOnClickListener(this);
        getContentView().findViewById(R.id.goods_detail_telphone).setOnClickListener(this);

        // Starts the chain with requestType 0; the description request is started from the reply
        // handler.
        loadData();

        getMyActionBar().setOnRightItemClickListener(new MyActionBar.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // The popup is built on the first tap and then reused. The window is dimmed while
                // it shows and restored in its dismiss listener.
                if (mMenuDialog == null) {
                    initMenuDialog();
                }
                mMenuDialog.showAsDropDown(v, 0, 0);
                setWindowDimmed();
            }
        });
    }

    /**
     * The page at position: when the view is rebuilt (the screen turned or restored), the fragment
     * manager still holds the pages under the adapter's tags and the adapter shows those, so that
     * page is taken; else the new one.
     */
    private Fragment page(int position, Fragment newPage) {
        // This is the tag FragmentPagerAdapter gives the pages it adds, built from the pager's id
        // and the position, which is the default item id.
        Fragment kept = getFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
        return kept != null ? kept : newPage;
    }

    private void initMenuDialog() {
        mMenuDialog = PopupWindowFactory.create(getActivity());
        mMenuDialog.setAnimationStyle(R.style.contextMenuAnim);
        mMenuDialog.setContentView(getLayoutInflater().inflate(R.layout.fragment_goods_detail_menu, null, false));
        mMenuDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetWindowDimmed();
            }
        });
        final int color = getResources().getColor(R.color.color_lightred);
        // ids, titles and images are parallel arrays: view i gets image i, title i and this
        // fragment as its click listener, which onClick handles.
        final int[] ids = new int[]{
                R.id.goods_detail_menu_home,
                R.id.goods_detail_menu_orders};
        final String[] titles = new String[]{
                "首页",
                "我的订单"};
        final int[] images = new int[]{
                R.mipmap.ic_shopping,
                R.mipmap.ic_order};
        for (int i = 0; i < titles.length; i++) {
            loadImageTitle(mMenuDialog.getContentView().findViewById(ids[i]),
                    images[i], titles[i], color).setOnClickListener(this);
        }
    }

    private void loadData() {
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                // what carries the request type so the reply handler knows which call it answers;
                // -1 marks an exception, and the handler below ignores it.
                message.what = requestType;
                try {
                    switch (requestType) {
                        case 0:
                            message.obj = getWebServiceGoods().getGoodsByGid("YOUR_API_KEY", mGoods.getId());
                            break;
                        case 1:
                            message.obj = getWebServiceGoods().getGoodsDesc("YOUR_API_KEY", mGoods.getId());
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
            public void onHttpResponse(Message msg) {
                com.evderio.vip.utils.Message message;
                switch (msg.what) {
                    case 0:
                        Log.i(TAG, msg.obj.toString());
                        message = getMessage(msg.obj.toString());
                        if (message != null) {
                            mGoods = JSONUtils.toBean(String.valueOf(message.getData()), Goods.class);
                            checkGoodsStock();
                            mG.initGoodsData(mGoods);
                        }
                        // Chains the second request. It runs whether or not the goods reply
                        // parsed; if it did not parse, mGoods keeps the id it was built with.
                        requestType = 1;
                        loadData();
                        break;
                    case 1:
                        Log.i(TAG, msg.obj.toString());
                        message = getMessage(msg.obj.toString());
                        if (message != null) {
                            mGoodsDesc = JSONUtils.toBean(String.valueOf(message.getData()), GoodsDesc.class);
                            mG.initPhotoData(mGoodsDesc);
                            mD.setGoodsDesc(mGoodsDesc);
                        }
                        break;
                }
            }
        });
    }

    private void checkGoodsStock() {
        View view = getContentView().findViewById(R.id.goods_detail_purchase);
        // Stock of 0 or below greys out and disables the purchase view and sets its label to the
        // sold-out text; otherwise the view is enabled and red. With null goods, the else branch
        // runs.
        if (mGoods != null && mGoods.getStock() <= 0) {
            view.setBackgroundColor(getResources().getColor(R.color.colorBackground2));
            view.setEnabled(false);
            ((TextView) getContentView().findViewById(R.id.goods_detail_purchase_text)).setText("商品售罄");
        } else {
            view.setEnabled(true);
            view.setBackgroundColor(getResources().getColor(R.color.color_lightred));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A popup still showing when the fragment is destroyed would leak its window, so it is
        // dismissed here.
        if (mMenuDialog != null && mMenuDialog.isShowing()) {
            mMenuDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goods_detail_menu_home:
                if (mMenuDialog != null && mMenuDialog.isShowing()) {
                    mMenuDialog.dismiss();
                }
                // The home entry closes this screen.
                finish();
                break;
            case R.id.goods_detail_menu_orders:
                if (mMenuDialog != null && mMenuDialog.isShowing()) {
                    mMenuDialog.dismiss();
                }
                Intent intent = new Intent();
                intent.setClass(getActivity(), SubActivity.class);
                // A new OrdersFragment is passed to SubActivity as the FRAGMENT_ extra.
                intent.putExtra("FRAGMENT_", new OrdersFragment());
                startActivity(intent);
                break;
            case R.id.goods_detail_telphone:
            case R.id.goods_detail_service_man2:
            case R.id.goods_detail_purchase:
                // The bottom views are handled by mG's onClick, which receives the clicked view
                // unchanged and switches on its id.
                mG.onClick(v);
                break;
        }
    }

}
