/*
 * Transfers a chosen amount from one of two account kinds into the wallet, in steps of 60 picked
 * on a seek bar. initViews reads the request type and account id from DataManager and calls
 * loadData. The request half of loadData runs the web call for the current requestType, and the
 * response half switches on the message's what. Types 1 and 2 fetch an account and size the bar.
 * The button's confirm dialog moves the type to 3 or 4 and calls loadData again, which sends the
 * transfer and opens the result screen. mCurrentValue's tag holds the chosen amount and is shared
 * by the bar, the transfer call and the dialog text.
 */
package com.evderio.vip.android.ui.mine.wallet;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.synetec.evderio.webservice.transaction.TradeTypes;
import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.beans.ExtraAccountDetail;
import com.evderio.vip.android.beans.YJAccountDetail;
import com.evderio.vip.android.ui.ResultFragment;
import com.evderio.vip.utils.AlertDialogFactory;
import com.evderio.vip.utils.Common;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;

public class TransferGoldFragment extends ActionBarFragment implements View.OnClickListener {


    private static final String TAG = TransferGoldFragment.class.getSimpleName();
    /**
     * Step size of the bar: progress p stands for (p + 1) * 60, so progress 0 is 60 and no bar
     * position means zero.
     */
    private static final int SEEK_UTIL = 60;

    /**
     * Values of requestType that fetch an account; the transfer types 3 and 4 are these plus 2,
     * and -1 is the what of a failed request.
     */
    public static final int TYPE_EXCHANGE_FROM_DEFAULT_ACCOUNT = 1;
    public static final int TYPE_EXCHANGE_FROM_EXTRA_ACCOUNT = 2;

    private AlertDialog confirmDialog;
    private TextView mCurrentValue;
    private TextView mExchangeTextView;
    private SeekBar mSeekBar;
    /**
     * The bar's listener, also run once the data sets the bar's range: setMax reports no change
     * when the range stays the same (100, the bar's default), so the amount would stay unset.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarListener;
    /**
     * Account id read from DataManager, passed to both the account query and the transfer.
     */
    private long aid;
    /**
     * Chooses both the web call in loadData and the branch its reply takes; it starts as 1 or 2
     * from DataManager and becomes 3 or 4 once the button is pressed.
     */
    private int requestType = -1;
    /**
     * Number of whole 60-steps the account holds; the bar's max is one less, because progress 0
     * already stands for the first step.
     */
    private int maxNumber;
    private int totalCoin;
    /**
     * Bonus balance from the last account reply; both transfer types limit the bonus part to this
     * value.
     */
    private int bonus;

    @Override
    protected int actionBarRightItemImageResource() {
        return R.mipmap.ic_question;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.mine_wallet_gold_transfer));
        return inflater.inflate(R.layout.fragment_mine_wallet_transfer_gold, null,false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        // Unboxing throws if DataManager holds no entry for either key, so requestType and aid
        // must be pushed before this screen opens.
        requestType =(Integer) DataManager.getInstance().get("requestType");

        aid = (Long) DataManager.getInstance().get("aid");

        Button btn = (Button) contentView.findViewById(R.id.button);
        btn.setText(getString(R.string.mine_wallet_gold_transfer));
        btn.setOnClickListener(this);
        mExchangeTextView = (TextView) contentView.findViewById(R.id.transfer_text);
        mCurrentValue = (TextView) contentView.findViewById(R.id.transfer_seekbar_current);
        actionBarRightItem.setOnClickListener(this);
        mSeekBar = (SeekBar) contentView.findViewById(R.id.transfer_seekbar);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Stores the amount as an Integer tag, e.g. progress 2 gives 180; the transfer and
                // the dialog read the tag, not the text.
                mCurrentValue.setTag((progress + 1) * SEEK_UTIL);
                mCurrentValue.setText(Common.toString(mCurrentValue.getTag()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        contentView.findViewById(R.id.transfer_max).setOnClickListener(this);

        // This first call runs with requestType 1 or 2 and fetches the account.
        loadData();

    }

    private void loadData() {
        // The first listener builds the message for the current type and sends it through the
        // handler; the second receives it and acts on msg.what.
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                // what starts as the type so the reply branch matches the request; a thrown
                // exception replaces it with -1.
                message.what = requestType;
                try {
                    switch (requestType) {
                        case TYPE_EXCHANGE_FROM_DEFAULT_ACCOUNT: {
                            message.obj = getWebServiceYj().getAccount("YOUR_API_KEY", aid, userid);
                            break;
                        }

                        case TYPE_EXCHANGE_FROM_EXTRA_ACCOUNT: {
                            message.obj = getWebServiceExtra().getAccount("YOUR_API_KEY", aid, userid);
                            break;
                        }
                        case 3: {
                            // The tag is null until the account's data has set the bar, so this
                            // unboxing throws before then and the catch turns it into a -1 message.
                            int quantity = (Integer) mCurrentValue.getTag();
                            int coinQuantity=0;
                            int bonusQuantity=0;
                            // Bonus is used first and coin covers only the rest: with bonus 100, a
                            // chosen 180 sends 80 coin and 100 bonus, while 60 sends 0 coin and 60
                            // bonus.
                            if(quantity>bonus){
                                coinQuantity = quantity - bonus;
                                bonusQuantity = bonus;
                            }else {
                                bonusQuantity = quantity;
                            }

                            message.obj = getWebServiceYj().transferExchange("YOUR_API_KEY", userid, aid,
                                    coinQuantity, bonusQuantity, TradeTypes.TOWALLET);

                            break;
                        }
                        case 4: {
                            int quantity = (Integer) mCurrentValue.getTag();
                            int bonusQuantity=0;
                            // Only bonus moves from this account, limited to the bonus balance:
                            // with bonus 100, a chosen 180 sends 100 and a chosen 60 sends 60.
                            if(quantity>bonus){
                               bonusQuantity = bonus;
                            }else {
                                bonusQuantity = quantity;
                            }

                            message.obj = getWebServiceExtra().transferExchange("YOUR_API_KEY", userid, aid,
                                    bonusQuantity,TradeTypes.TOWALLET);

                            break;
                        }
                    }
                } catch (Exception ex) {
                    message.what = -1;
                    message.obj = ex;
                }
                // The message is sent on every path, including after an exception.
                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                if (msg == null || msg.obj == null)
                    return;

                // This also runs on the -1 path, where obj is the exception and its toString()
                // parses to no reply.
                com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                if (message != null && message.getState() == -1) {
                    showToast(message);
                }

                Log.d(TAG, msg.obj.toString());

                switch (msg.what) {

                    case -1: {
                        catchException(msg.obj);
                        break;
                    }

                    case TYPE_EXCHANGE_FROM_DEFAULT_ACCOUNT: {
                        // A refused reply (shown above) carries no account to read.
                        if (message == null || message.getData() == null) {
                            break;
                        }
                        YJAccountDetail yjdetail = JSONUtils.toBean(JSONUtils.toJson(message.getData()), YJAccountDetail.class);
                        totalCoin = yjdetail.getTotalCoin();
                        // Integer division drops the remainder: totalCoin 250 gives 4 steps, bar
                        // max 3 and amounts 60 to 240, and the text then shows 250 and 240.
                        maxNumber = totalCoin / SEEK_UTIL;
                        mSeekBar.setMax(maxNumber-1);
                        mSeekBarListener.onProgressChanged(mSeekBar, mSeekBar.getProgress(), false);
                        // bonus is read after the bar is set; the listener does not use it, but
                        // the split in case 3 does.
                        bonus = Common.toInteger(yjdetail.getBonus());
                        mExchangeTextView.setText(getString(R.string.mine_wallet_exchange_text2, Common.toString(totalCoin), Common.toString(maxNumber * SEEK_UTIL)));

                        break;
                    }

                    case TYPE_EXCHANGE_FROM_EXTRA_ACCOUNT: {
                        // A refused reply (shown above) carries no account to read.
                        if (message == null || message.getData() == null) {
                            break;
                        }
                        ExtraAccountDetail exdetail = JSONUtils.toBean(JSONUtils.toJson(message.getData()), ExtraAccountDetail.class);
                        bonus = Common.toInteger(exdetail.getBonus());
                        // Here the bar counts the bonus alone: bonus 130 gives 2 steps, amounts 60
                        // and 120.
                        maxNumber = bonus / SEEK_UTIL;
                        mSeekBar.setMax(maxNumber-1);
                        mSeekBarListener.onProgressChanged(mSeekBar, mSeekBar.getProgress(), false);
                        mExchangeTextView.setText(getString(R.string.mine_wallet_exchange_text2, Common.toString(bonus), Common.toString(maxNumber * SEEK_UTIL)));

                        break;
                    }

                    case 3:
                    case 4: {
                        // Pushed before the outcome is known, so the result screen gets this line
                        // on success.
                        DataManager.getInstance().push("result-text2", "金豆转入钱包");

                        getContentView().findViewById(R.id.button).setEnabled(true);
                        if (responseSuccess(message)) {
                            Log.i(TAG, msg.obj.toString());
                            DataManager.getInstance().push("result-status", "转入成功")
                                    .push("result-text1", "转入数量：" + mCurrentValue.getTag());
                            Intent result = new Intent();
                            result.setClassName(getActivity(), SubActivity.class.getName());
                            result.putExtra("FRAGMENT_", new ResultFragment());
                            startActivity(result);
                            finish();
                        } else {
                            // A rejection shows the error and also closes this screen.
                            alert(message.getError());
                            finish();
                        }
                        break;
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.button: {

                // The dialog is built once and reused; its message text is set again on every
                // press.
                if (confirmDialog == null) {
                    confirmDialog = AlertDialogFactory.createAlertDialog(getContext(), "提示", "", "取消", "继续", new AlertDialogFactory.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int index) {
                            confirmDialog.dismiss();
                            // Index 1, the second button, sends the transfer; cancelling leaves
                            // requestType at 3 or 4, so a later press does not add 2 again.
                            if (index == 1) {
                                loadData();
                            }

                        }
                    });
                }
                TextView textView = (TextView) confirmDialog.findViewById(R.id.message);
                // account query types 1/2 become the matching transfer types 3/4
                if (requestType <= TYPE_EXCHANGE_FROM_EXTRA_ACCOUNT) {
                    requestType +=2;
                }
                // Shows the tag's amount, e.g. 180 for progress 2.
                textView.setText(String.format("您是否确定将%d个金豆转入钱包？", mCurrentValue.getTag()));
                if (confirmDialog != null && !confirmDialog.isShowing()) {
                    confirmDialog.show();
                }

                break;
            }
            case R.id.actionbar_right_item: {
                // Shows the help mask when the question icon from actionBarRightItemImageResource
                // is tapped.
                getContentView().findViewById(R.id.mask).setVisibility(View.VISIBLE);
                break;
            }
            case R.id.transfer_max: {
                // maxNumber is one past the bar's max, and the bar clamps progress to its max, so
                // this selects the highest amount.
                mSeekBar.setProgress(maxNumber);
                break;
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
