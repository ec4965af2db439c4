/*
 * Shows the "mine" page: the user's name, a wallet summary, and rows leading to the wallet,
 * address, ad and settings screens. initViews wires every row in ROWS to onClick, which starts the
 * matching fragment. onResume fetches the wallet each time the page returns. A successful reply is
 * written into the summary line and also pushed to DataManager under the Wallet2 class name for
 * other screens to read.
 */
package com.evderio.vip.android.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.Wallet2;
import com.evderio.vip.android.ui.mine.AdFragment;
import com.evderio.vip.android.ui.mine.AddressFragment;
import com.evderio.vip.android.ui.mine.SettingsFragment;
import com.evderio.vip.android.ui.mine.wallet.AutoAssistantFragment;
import com.evderio.vip.android.ui.mine.wallet.CouponFragment;
import com.evderio.vip.android.ui.mine.wallet.HistoryCollectionFragment;
import com.evderio.vip.android.ui.mine.wallet.HistoryTransferFragment;
import com.evderio.vip.android.ui.mine.wallet.ResaleGoldFragment;
import com.evderio.vip.android.ui.mine.wallet.TopupFragment;
import com.evderio.vip.android.ui.mine.wallet.TransferFragment;
import com.evderio.vip.android.ui.mine.wallet.WithdrawalFragment;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;

/**
 * 我的：用户名、钱包余额（取回后以 Wallet2 的类名存入 DataManager），以及钱包、地址、广告和设置各页的入口
 */
public class MinePageFragment extends ActionBarFragment implements View.OnClickListener {

    /**
     * Each id must exist in fragment_mine_page, because findViewById returning null would make
     * setOnClickListener throw. Each id should also have a case in onClick, or tapping that row
     * does nothing.
     */
    private static final int[] ROWS = {R.id.mine_withdrawal, R.id.mine_topup, R.id.mine_resale_gold, R.id.mine_coupon,
            R.id.mine_auto_assistant, R.id.mine_transfer, R.id.mine_transfer_history, R.id.mine_collection_history,
            R.id.mine_address, R.id.mine_ad, R.id.mine_settings};

    @Override
    public boolean showActionBarLeftItem() {
        return false;
    }

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public boolean titleTextAlignmentCenter() {
        return true;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle("我的");
        return inflater.inflate(R.layout.fragment_mine_page, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        for (int id : ROWS) {
            contentView.findViewById(id).setOnClickListener(this);
        }
        // user is inherited; when it is null, the name keeps the layout's text.
        if (user != null) {
            ((TextView) contentView.findViewById(R.id.mine_uname)).setText(user.getUname());
        }
    }

    /**
     * The balances are fetched again each time the page comes back from a wallet screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadWallet();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_withdrawal:
                startIntent(new WithdrawalFragment());
                break;
            case R.id.mine_topup:
                startIntent(new TopupFragment());
                break;
            case R.id.mine_resale_gold:
                startIntent(new ResaleGoldFragment());
                break;
            case R.id.mine_coupon:
                startIntent(new CouponFragment());
                break;
            case R.id.mine_auto_assistant:
                startIntent(new AutoAssistantFragment());
                break;
            case R.id.mine_transfer:
                startIntent(new TransferFragment());
                break;
            case R.id.mine_transfer_history:
                startIntent(new HistoryTransferFragment());
                break;
            case R.id.mine_collection_history:
                startIntent(new HistoryCollectionFragment());
                break;
            case R.id.mine_address:
                startIntent(new AddressFragment());
                break;
            case R.id.mine_ad:
                startIntent(new AdFragment());
                break;
            case R.id.mine_settings:
                startIntent(new SettingsFragment());
                break;
        }
    }

    private void loadWallet() {
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                try {
                    // userid is the inherited id of the current user. what is set to 1 only after
                    // getWallet returns, so a call that throws reaches the handler as -1 with the
                    // exception.
                    message.obj = getWebServiceWallet().getWallet("YOUR_API_KEY", userid);
                    message.what = 1;
                } catch (Exception e) {
                    message.what = -1;
                    message.obj = e;
                }
                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                // A missing reply is ignored, as is one that arrives after the page's view is
                // gone.
                if (msg == null || msg.obj == null || getContentView() == null) return;
                if (msg.what == -1) {
                    catchException(msg.obj);
                    return;
                }
                com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                // A null parse is ignored; a parsed reply that is not SUCCESS is passed to
                // doForbidden with its error.
                if (message != null && message.getState() == com.evderio.vip.utils.Message.SUCCESS) {
                    // The data is re-serialised to JSON and bound to Wallet2, the type the summary
                    // line and DataManager both use.
                    Wallet2 wallet = JSONUtils.toBean(JSONUtils.toJson(message.getData()), Wallet2.class);
                    // The wallet is stored under the Wallet2 class name, so readers must use that
                    // key. In the summary below, each coin is shown with two decimals, e.g. 12.5
                    // as 12.50; a null amount prints as null, and the coupon count is formatted
                    // with %d.
                    DataManager.getInstance().push(Wallet2.class.getName(), wallet);
                    ((TextView) getContentView().findViewById(R.id.mine_wallet)).setText(String.format(
                            "云积币 %.2f    消费币 %.2f    积分 %.2f    优惠券 %d",
                            wallet.getYjcoin(), wallet.getShoppingcoin(), wallet.getAwardcoin(), wallet.getCoupon()));
                } else if (message != null) {
                    doForbidden(message.getError());
                }
            }
        });
    }
}
