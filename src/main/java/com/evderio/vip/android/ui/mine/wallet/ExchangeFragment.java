/*
 * Reads the account id and kind from DataManager, loads the account's coin balance, and sends an
 * exchange of the typed quantity when the button is pressed. requestType picks the request
 * loadData makes, and the worker copies it into the message's what so the reply handler knows
 * which reply it has. A load fills totalCoin and bonus, which bound the quantity onClick accepts.
 * A successful exchange pushes the result texts into DataManager, opens ResultFragment and
 * finishes.
 */
package com.evderio.vip.android.ui.mine.wallet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.synetec.evderio.webservice.transaction.TradeTypes;
import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.ExtraAccountDetail;
import com.evderio.vip.android.beans.YJAccountDetail;
import com.evderio.vip.android.ui.ResultFragment;
import com.evderio.vip.utils.Common;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;

/**
 * Exchanges the coins of one account, DataManager "aid", through transferExchange with
 * TradeTypes.EXCHANGE. DataManager "exchangeType" tells the account kind: 5 a YJ account (bonus
 * first, then award coins, as TransferGoldFragment moves them), 7 an extra account (bonus only).
 */
public class ExchangeFragment extends ActionBarFragment implements View.OnClickListener {

    /**
     * Value of exchangeType for a YJ account; any other value is handled as an extra account.
     */
    public static final int TYPE_YJ_ACCOUNT = 5;
    private static final int REQUEST_EXCHANGE = 1;

    private long aid;
    private int exchangeType;
    /**
     * Starts at 0, so the first loadData, called from initViews, loads the account.
     */
    private int requestType;
    /**
     * Coins that can be exchanged; for an extra account it is the same as bonus.
     */
    private int totalCoin;
    private int bonus;
    /**
     * The last quantity onClick accepted; the worker thread and the success text both read it.
     */
    private int quantity;
    private TextView mTextView;
    private EditText mQuantity;

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.mine_wallet_exchange_yjcoin));
        return inflater.inflate(R.layout.fragment_mine_wallet_exchange, null, false);
    }

    @Override
    public void initViews(View contentView) {
        aid = Common.toLong(DataManager.getInstance().get("aid"));
        exchangeType = Common.toInteger(DataManager.getInstance().get("exchangeType"));
        mTextView = (TextView) contentView.findViewById(R.id.exchange_text);
        mQuantity = (EditText) contentView.findViewById(R.id.exchange_quantity);
        Button button = (Button) contentView.findViewById(R.id.button);
        button.setText(getString(R.string.mine_wallet_exchange_yjcoin));
        button.setOnClickListener(this);
        loadData();
    }

    /**
     * requestType 0 loads the account, REQUEST_EXCHANGE exchanges quantity of its coins.
     */
    private void loadData() {
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                message.what = requestType;
                try {
                    boolean yj = exchangeType == TYPE_YJ_ACCOUNT;
                    if (requestType == 0) {
                        message.obj = yj ? getWebServiceYj().getAccount("YOUR_API_KEY", aid, userid)
                                : getWebServiceExtra().getAccount("YOUR_API_KEY", aid, userid);
                    } else if (yj) {
                        // Bonus coins are spent first: with bonus 30, quantity 50 sends 20 plus 30
                        // bonus, and quantity 10 sends 0 plus 10 bonus.
                        int bonusQuantity = Math.min(quantity, bonus);
                        message.obj = getWebServiceYj().transferExchange("YOUR_API_KEY", userid, aid,
                                quantity - bonusQuantity, bonusQuantity, TradeTypes.EXCHANGE);
                    } else {
                        message.obj = getWebServiceExtra().transferExchange("YOUR_API_KEY", userid, aid,
                                quantity, TradeTypes.EXCHANGE);
                    }
                } catch (Exception e) {
                    message.what = -1;
                    message.obj = e;
                }
                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                // An empty reply is dropped without feedback.
                if (msg == null || msg.obj == null) return;
                if (msg.what == -1) {
                    catchException(msg.obj);
                    return;
                }
                com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                // For either request, a state other than 1 only shows a toast.
                if (message.getState() != 1) {
                    showToast(message);
                } else if (msg.what == 0) {
                    String json = JSONUtils.toJson(message.getData());
                    if (exchangeType == TYPE_YJ_ACCOUNT) {
                        YJAccountDetail detail = JSONUtils.toBean(json, YJAccountDetail.class);
                        totalCoin = detail.getTotalCoin();
                        bonus = Common.toInteger(detail.getBonus());
                    } else {
                        // An extra account holds only bonus coins, so both fields take the same
                        // value.
                        bonus = totalCoin = Common.toInteger(JSONUtils.toBean(json, ExtraAccountDetail.class).getBonus());
                    }
                    // totalCoin is shown through the account_exchange_text string above the input.
                    mTextView.setText(getString(R.string.account_exchange_text, Common.toString(totalCoin)));
                } else if (responseSuccess(message)) {
                    DataManager.getInstance().push("result-status", "兑换成功")
                            .push("result-text1", getString(R.string.account_exchange_result, quantity))
                            .push("result-text2", "");
                    startIntent(new ResultFragment());
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // With totalCoin 100, "0" or "101" shakes the field and "100" is sent; totalCoin is 0
        // until the account has loaded, so any input is refused before that.
        quantity = Common.toInteger(mQuantity.getText().toString());
        // Nothing to send below one coin or above what the account holds.
        if (quantity < 1 || quantity > totalCoin) {
            shake(mQuantity);
            return;
        }
        requestType = REQUEST_EXCHANGE;
        loadData();
    }
}
