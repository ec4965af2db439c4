/*
 * Collects a bank card number, looks up its bank in a local card database, and submits the card
 * for the current user. loadData serves two requests, chosen by requestType: 0 fetches the user
 * info when the view is built, and 1 adds the card. doOnClick allows the add request only when
 * that user info shows authState 1, the entered number is long enough, and the card's bank code
 * parses as an integer. mUserTransAccount is filled in two stages: the account on every text
 * change, and the remaining fields on the click.
 */
package com.evderio.vip.android.ui.mine.wallet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.UserInfo;
import com.evderio.vip.android.beans.UserTransactionAccount;
import com.evderio.vip.android.db.LocalCardBinService;
import com.evderio.vip.android.keyboard.SplitNumberKayboard;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.widget.MyEditText;

import java.util.Date;

public class BankCardAddFragment extends ActionBarFragment {
    private static final String TAG = BankCardAddFragment.class.getSimpleName();

    /**
     * Public key under which the added card's data is pushed to DataManager before the fragment
     * finishes, so other code can read it.
     */
    public static final String BANK_CARD_DATA = "BANK_CARD_DATA";
    private UserTransactionAccount mUserTransAccount = new UserTransactionAccount();

    private LocalCardBinService.Card card;
    private MyEditText mBankCard;
    private TextView mBankName;
    private TextView mNameView;
    private Button button;
    private SplitNumberKayboard numberKayboard;
    private UserInfo userinfo;

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle("添加银行卡");
        return inflater.inflate(R.layout.fragment_bankcard_add, null, false);
    }

    @Override
    public void initViews(final View contentView) {
        final LocalCardBinService cardBinService = new LocalCardBinService(getContext());
        // The card database is prepared before any lookup in the text listener can run.
        cardBinService.copyFilesToDatabase();

        // requestType is still 0 here, so this call fetches the user info. The JSON it serializes
        // from the empty account is not used for that request.
        loadData();

        mBankCard = (MyEditText) contentView.findViewById(R.id.bankcard_account);
        // An empty tag makes the ten-character check in doOnClick fail until the tag is replaced.
        mBankCard.setTag("");

        mBankName = (TextView) contentView.findViewById(R.id.bank_name);
        numberKayboard = new SplitNumberKayboard(getActivity()).disableDot().isString(true)
                .setMaxLength(19)
                .addSpace(4, " ")
                .setEditText(mBankCard).callOnClick();
        numberKayboard.addTextChangedListener(new SplitNumberKayboard.TextChangedListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Spaces added by the keyboard are stripped before storing and lookup, so "6222
                // 0212" becomes "62220212".
                String cardValue = s == null ? null : s.toString().replace(" ", "");
                mUserTransAccount.setAccount(cardValue);
                // look up the bank by the card number prefix
                if (cardValue != null && cardValue.length() >= 2) {
                    card = cardBinService.findCardByValue(cardValue);
                    if (card != null) {
                        mBankName.setText(card.getBankName());
                    } else {
                        card = null;
                        mBankName.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        button = (Button) contentView.findViewById(R.id.button);
        button.setText("确认添加");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOnClick();
            }
        });

        mNameView = (TextView) contentView.findViewById(R.id.name);
    }

    private void doOnClick() {
        // The checks run in a fixed order: authentication, number length, a matching card, then a
        // numeric bank code. Each failure shows its own toast.
        if (userinfo != null && userinfo.getAuthState() != null && userinfo.getAuthState().intValue() == 1) {
            if(mBankCard.getTag() != null && mBankCard.getTag().toString().length() >= 10) {
                if(card == null) {
                    Toast.makeText(getContext(), "不支持的银行卡，换一张银行卡吧", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    mUserTransAccount.setCreateTime(new Date());
                    mUserTransAccount.setUserid(userid);
                    mUserTransAccount.setAccountType(2);
                    try {
                        // A bank code that does not parse as an integer is treated the same as an
                        // unsupported card, and nothing is sent.
                        mUserTransAccount.setBankid(Integer.parseInt(card.getCode()));
                    } catch(Exception e) {
                        Toast.makeText(getContext(), "不支持的银行卡，换一张银行卡吧", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mUserTransAccount.setBankName(card.getBankName());
                    mUserTransAccount.setCardName(card.getCardName());
                    mUserTransAccount.setCardType(card.getCardType());
                    mUserTransAccount.setDefaulted(0);
                    // Disabled to prevent duplicate submissions; a reply or a failed request
                    // enables it again.
                    button.setEnabled(false);
                    // requestType must be set before loadData, because both the request and the
                    // response branch on it.
                    requestType = 1;
                    loadData();
                    return;
                }
            }
            // Reached only when the tag is missing or shorter than ten characters, because every
            // other path inside the block returns.
            Toast.makeText(getContext(), "请输入正确的银行卡号！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getContext(), "请前去实名认证！", Toast.LENGTH_SHORT).show();
        }
    }

    // 0: load user info, 1: add bank card
    private int requestType;

    private void loadData() {
        // The account is serialized when loadData is called, not inside the request. Fields set
        // after this call are not sent.
        String json = JSONUtils.toJson(mUserTransAccount);
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                // The request type doubles as the reply code. It is overwritten with -2 for
                // missing JSON or -1 for an exception.
                message.what = requestType;
                try {
                    switch (requestType) {
                        case 0:
                            message.obj = getWebServiceAuthorization().getUserInfo("YOUR_APP_KEY", userid);
                            break;

                        case 1:
                            if (json == null) {
                                message.what = -2;
                                break;
                            }
                            message.obj = getWebServiceWallet().addBankCard("YOUR_APP_KEY", userid, json);
                            break;
                    }
                } catch (Exception ex) {
                    message.what = -1;
                    message.obj = ex;
                }

                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                // A failed request is shown and the button enabled again, so the user can retry.
                if (msg.what == -1) {
                    catchException(msg.obj);
                    button.setEnabled(true);
                    return;
                }
                if (msg != null && msg.obj != null) {
                    com.evderio.vip.utils.Message message = null;
                    switch (msg.what) {
                        case -2:
                            alert("无效的数据！");
                            button.setEnabled(true);
                            break;

                        case 0:
                            message = getMessage(msg.obj.toString());
                            // The reply's data is converted back to JSON and then into UserInfo.
                            // doOnClick depends on this userinfo for its authentication check.
                            userinfo = JSONUtils.toBean(JSONUtils.toJson(message.getData()), UserInfo.class);
                            if (userinfo.getName() != null) {
                                mNameView.setText(userinfo.getName());
                            } else {
                                mNameView.setText("未进行实名认证！");
                            }
                            break;

                        case 1:
                            button.setEnabled(true);
                            message = getMessage(msg.obj.toString());
                            Log.i(TAG, message.toString());

                            int state = message.getState();
                            // A state of -1 is passed to doForbidden. Any other state is taken as
                            // success, and the returned data is shared under BANK_CARD_DATA before
                            // the fragment closes.
                            if (state == -1) {
                                doForbidden(message.getError());
                            } else {
                                DataManager.getInstance().push(BANK_CARD_DATA, message.getData());
                                finish();
                            }
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The keyboard is hidden when the fragment is destroyed, so it does not outlive the
        // screen. It is null if initViews never ran.
        if (numberKayboard != null) {
            numberKayboard.hide();
        }
    }
}
