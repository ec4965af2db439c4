/*
 * Shows one account's details, lets the user go to its transfer, exchange and reward-history
 * screens, and runs a password-confirmed activation. The account id is read from DataManager in
 * initViews, and each onResume calls loadData. loadData sends one of two requests, chosen by
 * requestType: 0 fetches the account and fills the views, and 1 activates it with the password
 * typed on the keypad. Activation goes in order: button, confirm dialog, keypad, input complete,
 * request. The reply sets requestType back to 0, and on success the account is fetched again.
 */
package com.evderio.vip.android.ui.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.beans.YJAccountDetail;
import com.evderio.vip.android.keyboard.PasswordKeyboard;
import com.evderio.vip.android.ui.mine.wallet.ExchangeFragment;
import com.evderio.vip.android.ui.mine.wallet.TransferGoldFragment;
import com.evderio.vip.utils.AlertDialogFactory;
import com.evderio.vip.utils.Common;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.utils.TipManager;

import java.text.SimpleDateFormat;

public class DefaultDetailFragment extends ActionBarFragment implements View.OnClickListener {

    private static final String TAG = DefaultDetailFragment.class.getSimpleName();

    /**
     * Used both as a requestType value and as the msg.what of an activation reply, so the response
     * switch matches the request switch.
     */
    private static final int REQUEST_TYPE_ACTIVATE_ACCOUNT = 1;

    private TextView mTotalBonusTextView;
    private TextView mActivateTimeTextView;

    private PasswordKeyboard mPasswordKeyboard;
    private View mContentView;

    /**
     * Built on the first activate click and kept for the rest of the fragment's life.
     */
    private AlertDialog activationDialog;

    /**
     * Read once in initViews; sent with both requests and handed on to the history, transfer and
     * exchange screens.
     */
    private long aid;
    /**
     * Taken from the total coin count, not from getAwardcoin; it decides which buttons
     * setData2View disables.
     */
    private int awardcoin;
    private String uname;

    /**
     * 0 means fetch the account details; it becomes REQUEST_TYPE_ACTIVATE_ACCOUNT only once a
     * password has been entered.
     */
    private int requestType;
    /**
     * The last password entered on the keypad, read by the activation request.
     */
    private String mPwdText;

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.account_default_detail_title));
        return inflater.inflate(R.layout.fragment_account_default_item_detail, null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads again each time the screen comes back, so balances changed on the transfer or
        // exchange screens show up on return.
        loadData();
    }

    @Override
    public void initViews(View contentView) {
        mContentView = contentView;
        // The caller stores the account id in DataManager under this class's full name;
        // Common.toLong converts whatever was stored.
        aid = Common.toLong(DataManager.getInstance().get(DefaultDetailFragment.class.getName()));
        Button button = (Button) contentView.findViewById(R.id.account_default_transfer_wallet);
        button.setOnClickListener(this);
        button.setText(getString(R.string.transfer_wallet));
        button = (Button) contentView.findViewById(R.id.account_default_exchange_yjcoin);
        button.setOnClickListener(this);
        button.setText(getString(R.string.mine_wallet_exchange_yjcoin));
        button = (Button) contentView.findViewById(R.id.account_default_activate);
        button.setText(getString(R.string.activate));
        button.setOnClickListener(this);

        View bonusView = contentView.findViewById(R.id.detail_total_bonus);
        loadImageTitle(bonusView, R.mipmap.ic_bonus, getString(R.string.bonus_total));
        mTotalBonusTextView = (TextView) bonusView.findViewById(R.id.textView2);

        View activateTimeView = contentView.findViewById(R.id.detail_activate_time);
        loadImageTitle(activateTimeView, R.mipmap.ic_activate2, "激活时间");
        mActivateTimeTextView = (TextView) activateTimeView.findViewById(R.id.textView2);

        // The action bar's right icon opens the reward history, passing the id under "YJID" in
        // DataManager and the fragment as the "FRAGMENT_" extra.
        ImageView imageView = getMyActionBar().getRightItemImageView();
        imageView.setImageResource(R.mipmap.ic_award_record);
        imageView.setColorFilter(Color.WHITE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DataManager.getInstance().push("YJID", aid);
                Intent intent = new Intent();
                intent.setClassName(getActivity(), SubActivity.class.getName());
                intent.putExtra("FRAGMENT_", new HistoryRewardFragment());
                startActivity(intent);
            }
        });
        // One-time tip overlay: a file named after this class marks it as seen. Closing it writes
        // that file, so later visits hide the overlay at once.
        if (TipManager.existFile(getContext(), DefaultDetailFragment.class.getSimpleName())) {
            contentView.findViewById(R.id.mask).setVisibility(View.GONE);
        } else {
            View maskCloseButton = contentView.findViewById(R.id.mask_close_btn);
            View mask = contentView.findViewById(R.id.mask);
            if (mask != null && maskCloseButton != null) {
                maskCloseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mask.setVisibility(View.GONE);
                        TipManager.writeFile(getContext(), DefaultDetailFragment.class.getSimpleName());
                    }
                });
            }
        }
    }

    private void loadData() {
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message msg = handler.obtainMessage();
                try {
                    // The reply's what copies the request type, and -1 replaces it if the call
                    // throws.
                    switch (requestType) {
                        case 0:
                            msg.what = 0;
                            msg.obj = getWebServiceYj().getAccount("YOUR_APP_KEY", aid, userid);
                            break;
                        case REQUEST_TYPE_ACTIVATE_ACCOUNT:
                            msg.what = REQUEST_TYPE_ACTIVATE_ACCOUNT;
                            msg.obj = getWebServiceYj().activateAccount("YOUR_APP_KEY", userid, aid, getEncryptPublicKey(mPwdText));
                            break;
                    }
                } catch (Exception e) {
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                // A reply with no payload is ignored, and this return comes before the -1 branch.
                if (msg == null || msg.obj == null) {
                    return;
                }
                switch (msg.what) {
                    case 0:
                        {
                            Log.i(TAG, msg.obj.toString());
                            com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                            if (null == message) {
                                Toast.makeText(getContext(), "Message is null, 无法获取一九账户详细信息！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The message data is turned to JSON and back into a YJAccountDetail
                            // bean; a null result stops here with a toast.
                            YJAccountDetail yja = JSONUtils.toBean(JSONUtils.toJson(message.getData()), YJAccountDetail.class);
                            if (null == yja) {
                                Toast.makeText(getContext(), "无法获取账号详细信息！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            setData2View(yja);
                        }
                        break;
                    case REQUEST_TYPE_ACTIVATE_ACCOUNT:
                        // Ends the loading state that onInputComplete started, before any early
                        // return below.
                        mPasswordKeyboard.toggleLoading();
                        // Any reply ends this activation, so a later load (such as on resume)
                        // fetches the account; after success the reload shows the new state and
                        // activation date.
                        requestType = 0;
                        com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                        if (null == message) {
                            Toast.makeText(getContext(), "无法获取激活结果！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // State -1 is handed to the keypad, which stays open to show the error.
                        // Any other state closes it and reloads, and the reload now fetches
                        // because requestType is 0.
                        if (message.getState().intValue() == -1) {
                            mPasswordKeyboard.analyzeResponse(message);
                        } else {
                            mPasswordKeyboard.hide();
                            Log.i(TAG, msg.obj.toString());
                            loadData();
                        }
                        break;
                    case -1:
                        catchException(msg.obj);
                        // An activation that threw gives the keypad back and returns to fetching.
                        if (requestType == REQUEST_TYPE_ACTIVATE_ACCOUNT) {
                            mPasswordKeyboard.toggleLoading();
                            requestType = 0;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Fills the detail views from a loaded account and sets the status badges and button states.
     */
    void setData2View(YJAccountDetail yja) {
        // Example: a total coin of 59 leaves transfer disabled and exchange enabled, and 0
        // disables both.
        awardcoin = Common.toInteger(yja.getTotalCoin());
        uname = Common.toString(yja.getUname());
        ((TextView)getContentView().findViewById(R.id.detail_awardcoin)).setText(yja.getAwardcoin() + "");
        ((TextView)getContentView().findViewById(R.id.detail_bonus)).setText(yja.getBonus());
        ((TextView)getContentView().findViewById(R.id.detail_gold)).setText(Common.toString(awardcoin));
        ((TextView)getContentView().findViewById(R.id.detail_uname)).setText(uname);
        mTotalBonusTextView.setText(yja.getBcounter());
        if (yja != null && yja.getActdate() != null) {
            // Shows the date as year年month月day日 with two-digit month and day; with no date it
            // shows the not-activated text.
            mActivateTimeTextView.setText(new SimpleDateFormat("yyyy年MM月dd日").format(yja.getActdate()));
        } else {
            mActivateTimeTextView.setText("未激活");
        }
        // State 1 shows the dormant badge and 2 the activated one; any other state leaves both as
        // the layout set them.
        switch (yja.getState()) {
            case 1: /* 休眠账号 */
                getContentView().findViewById(R.id.detail_status_stop).setVisibility(View.VISIBLE);
                getContentView().findViewById(R.id.detail_status_activate).setVisibility(View.GONE);
                break;
            case 2: /* 激活账号 */
                getContentView().findViewById(R.id.detail_status_stop).setVisibility(View.GONE);
                getContentView().findViewById(R.id.detail_status_activate).setVisibility(View.VISIBLE);
                // Buttons are only disabled here and never re-enabled by this method.
                if (awardcoin < 60) {
                    Button button = (Button) getContentView().findViewById(R.id.account_default_transfer_wallet);
                    button.setEnabled(false);
                    button.setTextColor(Color.parseColor("#CCCCCC"));
                }
                if (awardcoin < 1) {
                    Button button = (Button) getContentView().findViewById(R.id.account_default_exchange_yjcoin);
                    button.setEnabled(false);
                    button.setBackground(getBorderlessDisableGradientDrawable());
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The clicked view is disabled while its branch runs and enabled again at the end; every
        // branch only starts a screen or shows a dialog.
        view.setEnabled(false);
        switch (view.getId()) {
            case R.id.account_default_transfer_wallet:
                // TransferGoldFragment gets the account id and requestType 1 through DataManager,
                // and push returns the manager so the calls chain.
                DataManager
                        .getInstance()
                        .push("aid", aid)
                        .push("requestType", 1);
                startIntent(new TransferGoldFragment());
                break;
            case R.id.account_default_exchange_yjcoin:
                // ExchangeFragment gets the account id and exchangeType 5 the same way.
                DataManager.getInstance().push("aid", aid).push("exchangeType", 5);
                startIntent(new ExchangeFragment());
                break;
            case R.id.account_default_activate:
                // Builds a new keypad on each click. The dialog made once below reads the
                // mPasswordKeyboard field when it is clicked, so it always opens the newest
                // keypad.
                initKeyboard();
                if (activationDialog == null) {
                    // The prompt shows the fixed number 69 and the username from the last loaded
                    // details.
                    activationDialog = AlertDialogFactory.createAlertDialog(getContext(), "账户激活",
                            String.format("激活账户需要扣除您账户中%d个豆种子，是否继续激活账户[%s]？", 69, uname), getString(R.string.button_cancel),
                            getString(R.string.button_ok), new AlertDialogFactory.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int index) {
                                    activationDialog.dismiss();
                                    // Index 1 opens the keypad; any other index only dismisses the
                                    // dialog.
                                    if (index == 1) {
                                        mPasswordKeyboard.show(view);
                                    }
                                }
                            });
                }
                // Shows the dialog only if it is not already showing.
                if (activationDialog != null && !activationDialog.isShowing()) {
                    activationDialog.show();
                }
                break;
        }
        view.setEnabled(true);
    }

    /**
     * Sets up the keypad listeners: forgot password closes the keypad and starts forgetPasswd, and
     * a finished password starts activation.
     */
    private void initKeyboard() {
        mPasswordKeyboard = new PasswordKeyboard(getActivity());
        mPasswordKeyboard
                .setOnClickForgetPasswordListener(new PasswordKeyboard.OnClickForgetPasswordListener() {
                    @Override
                    public void onClickForgetPassowrd() {
                        mPasswordKeyboard.hide();
                        forgetPasswd();
                    }
                })
                .setOnInputCompleteListener(new PasswordKeyboard.OnInputCompleteListener() {
                    @Override
                    public void onInputComplete(View view, String passwd) {
                        // The password is kept in a field because the request callback reads it
                        // later.
                        mPwdText = passwd;
                        // Set only now, so a cancelled or left activation is never sent on resume.
                        requestType = REQUEST_TYPE_ACTIVATE_ACCOUNT;
                        // Puts the keypad into its loading state; each activation reply toggles it
                        // back.
                        mPasswordKeyboard.toggleLoading();
                        loadData();
                    }
                }).initKeyboard();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The keypad exists only after an activate click, hence the null check.
        if (mPasswordKeyboard != null) {
            mPasswordKeyboard.hide();
        }
    }
}
