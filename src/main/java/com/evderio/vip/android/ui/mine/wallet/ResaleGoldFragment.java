/*
 * Lets the user sell gold beans and shows the chosen bank card for the payout. Each resume fetches
 * the sale limits and card details, a seek bar picks the amount in fixed steps, and a password
 * keypad (then, if the server asks, a six-digit verification code) submits the sale. One loadData
 * method handles both the fetch and the submit: requestType picks the call, and it is set back to
 * 0 once a submit reply or failure arrives. The fetched WithdrawalInfo in info feeds setData and
 * the seek bar listener. These compute the amount, fees, bonus and credited sum into fields that
 * setInfoData shows and the submit sends.
 */
package com.evderio.vip.android.ui.mine.wallet;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.beans.User;
import com.evderio.vip.android.beans.WithdrawalInfo;
import com.evderio.vip.android.constants.ReturnArgs;
import com.evderio.vip.android.keyboard.PasswordKeyboard;
import com.evderio.vip.utils.AlertDialogFactory;
import com.evderio.vip.utils.Common;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.utils.TipManager;
import com.evderio.vip.widget.MyActionBar;
import com.evderio.vip.widget.MyEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 金豆的出售功能
 */
public class ResaleGoldFragment extends ActionBarFragment implements View.OnClickListener {

    /**
     * Selects the branch in loadData and is echoed back as msg.what: 0 loads the sale info, 2
     * submits the sale; a caught exception turns what into -1.
     */
    private int requestType;

    /**
     * Bonus for the chosen amount: number of steps times info's give radix. setInfoData shows its
     * row only when it is above zero.
     */
    private double giveAmount;
    private TextView mBankName;
    private TextView mWithdrawText;
    private Button mBtn;
    private TextView mBankcardAccount;
    /**
     * How many whole steps of info's cardinality fit under the withdraw maximum. For example, a
     * maximum of 500 with steps of 60 gives 8, so the bar runs from 0 to 7.
     */
    private int maxNumber;
    private ImageView mBankLogo;

    /**
     * Sale settings from the last load reply. This is null until the first reply arrives, which is
     * why handlers check it before use.
     */
    private WithdrawalInfo info;
    private PasswordKeyboard mPasswordKeyboard;
    /**
     * Password typed on the keypad. It goes through getEncryptPublicKey at submit time and is kept
     * so a later code-confirmed submit can reuse it.
     */
    private String mPwdText;
    private TextView mCurrentValue;
    /**
     * Operating fee as a whole number: money times the percentage, divided by 100 in integer
     * division. So 3% of 50 gives 1, not 1.5.
     */
    private int poundage;
    /**
     * Part of the amount turned into shopping beans, worked out like poundage but with info's sp
     * percentage.
     */
    private int spcoin;
    private TextView poundageView;
    private TextView spcoinView;
    /**
     * Sum credited to the user: money plus bonus, minus both fees.
     */
    private double toAccountMoney;
    private TextView giveView;
    private TextView withdrawalMoneyView;

    private static final String TAG = ResaleGoldFragment.class.getSimpleName();

    /**
     * Amount to sell, always (progress + 1) steps of info's cardinality. This is the value the
     * submit sends.
     */
    private int money;

    private AlertDialog mVCodeDialog;
    /**
     * Latest text of the code field, sent with every submit. It is null until something is typed
     * in the code dialog.
     */
    private String vcode;
    private MyEditText vcodeView;
    private Button confirmVCode;

    private static final int SEEK_UTIL = 60;

    private SeekBar mSeekBar;
    /**
     * The bar's listener, also run once the data sets the bar's range: setMax reports no change
     * when the range stays the same (100, the bar's default), so the amount would stay unset.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarListener;

    /**
     * Set by setData when the card number is missing or shorter than 15 characters. While set,
     * setData will not enable the sell button.
     */
    private boolean invalidBankCard;

    private User user = (User) DataManager.getInstance().get(User.class.getName());

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle("金豆出售");
        return inflater.inflate(R.layout.fragment_mine_wallet_resale_gold, null, false);
    }

    @Override
    public String actionBarRightItemTitle() {
        return "记录";
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);

        contentView.findViewById(R.id.switch_bankcard).setOnClickListener(this);
        contentView.findViewById(R.id.info_imageview).setOnClickListener(this);
        contentView.findViewById(R.id.info_give_imageview).setOnClickListener(this);
        contentView.findViewById(R.id.info_poundage_imageview).setOnClickListener(this);
        contentView.findViewById(R.id.info_spcoin_imageview).setOnClickListener(this);
        contentView.findViewById(R.id.down).setOnClickListener(this);

        mBankLogo = (ImageView) contentView.findViewById(R.id.bank_logo);

        mBankName = (TextView) contentView.findViewById(R.id.bank_name);
        mBankcardAccount = (TextView) contentView.findViewById(R.id.bankcard_account);

        mWithdrawText = (TextView) contentView.findViewById(R.id.withdrawal_text);

        // Shows zeros until the load reply lets setData fill in the real figures.
        mWithdrawText.setText(getString(R.string.mine_wallet_exchange_text2, "0", "0"));

        mBtn = (Button) contentView.findViewById(R.id.button);
        mBtn.setText("确认出售");
        mBtn.setOnClickListener(this);
        // Stays disabled until setData finds a usable card and a limit of at least one step.
        mBtn.setEnabled(false);

        mCurrentValue = (TextView) contentView.findViewById(R.id.withdrawal_seekbar_current);

        mSeekBar = (SeekBar) contentView.findViewById(R.id.withdrawal_seekbar);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (info != null) {
                    // Progress 0 already means one step. With steps of 60, a 5% fee, 10% shopping
                    // beans and a give radix of 0.5, progress 0 gives money 60, poundage 3, spcoin
                    // 6, bonus 0.5 and 51.5 credited.
                    money = (progress + 1) * info.getCardinality();
                    poundage = money * info.getPoundage() / 100;
                    spcoin = money * info.getSppoundage() / 100;
                    giveAmount = (progress + 1) * info.getGiveRadix();
                    toAccountMoney = money + giveAmount - poundage - spcoin;
                    mCurrentValue.setText(String.valueOf(money));
                    setInfoData();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        contentView.findViewById(R.id.withdrawal_max).setOnClickListener(this);

        getMyActionBar().setOnRightItemClickListener(new MyActionBar.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                // The record item starts SubActivity with a HistoryResaleGoldFragment passed under
                // the FRAGMENT_ extra.
                Intent intent = new Intent();
                intent.setClassName(getActivity(), SubActivity.class.getName());
                intent.putExtra("FRAGMENT_", new HistoryResaleGoldFragment());
                startActivity(intent);
            }
        });

        // The help mask stays until the user closes it once. Closing writes a marker file named
        // after this class, and the marker's presence hides the mask on later visits.
        if (TipManager.existFile(getContext(), ResaleGoldFragment.class.getSimpleName())) {
            contentView.findViewById(R.id.mask).setVisibility(View.GONE);
        } else {
            View btn = contentView.findViewById(R.id.mask_close_btn);
            final View view = contentView.findViewById(R.id.mask);
            // If the layout lacks either view, no close handler is attached.
            if (view != null && btn != null) {
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.setVisibility(View.GONE);
                        TipManager.writeFile(getContext(), ResaleGoldFragment.class.getSimpleName());
                    }
                });
            }
        }
    }

    /**
     * Builds a new code dialog each time the server asks for verification. Its confirm button is
     * routed to this fragment's onClick, whose confirm_vcode case resubmits the sale.
     */
    private void createAndShowVCodeDialog() {
        mVCodeDialog = AlertDialogFactory.createVCodeDialog(getContext());
        confirmVCode = (Button) mVCodeDialog.findViewById(R.id.confirm_vcode);
        confirmVCode.setOnClickListener(this);
        confirmVCode.setEnabled(false);
        confirmVCode.setText("确定");

        vcodeView = (MyEditText) mVCodeDialog.findViewById(R.id.vcode);
        vcodeView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                vcode = s.toString();
                // Confirm is enabled only at exactly six characters. vcode follows every edit, so
                // it holds the field's content at submit time.
                if (s.length() == 6) {
                    confirmVCode.setEnabled(true);
                } else {
                    confirmVCode.setEnabled(false);
                }
            }
        });
        MyActionBar myActionBar = (MyActionBar) mVCodeDialog.findViewById(R.id.actionBar);
        myActionBar.setOnLeftItemClickListener(new MyActionBar.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                mVCodeDialog.dismiss();
            }
        });
    }

    /**
     * Runs the request chosen by requestType, posts the result through the handler and passes it
     * to the response listener. requestType is read when the request runs, so callers must set it
     * before calling.
     */
    private void loadData() {
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                message.what = requestType;
                try {
                    switch (requestType) {
                        case 0:
                            message.obj = getWebServiceWallet().loadDataOfResaleGold("APP_KEY_PLACEHOLDER", userid);
                            break;
                        case 2:
                            // Sends the step-based money, the encrypted keypad password, the
                            // account id (0 when info has none) and the current vcode.
                            message.obj = getWebServiceWallet().resaleGold("APP_KEY_PLACEHOLDER", userid, money, getEncryptPublicKey(mPwdText), info.getAccountid() == null ? 0L : info.getAccountid(), vcode);
                            break;
                    }

                } catch (Exception e) {
                    // Any failure becomes what -1 carrying the exception, so the response side
                    // reports the error instead of parsing a reply.
                    message.obj = e;
                    message.what = -1;
                }

                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                // Replies with no object are ignored.
                if (msg != null && msg.obj != null) {
                    switch (msg.what) {
                        case -1:
                            catchException(msg.obj);
                            // A failed sale gives the keypad back, as its reply would.
                            if (requestType == 2) {
                                requestType = 0;
                                mPasswordKeyboard.toggleLoading();
                            }
                            break;
                        case 0:
                            com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                            if (message != null && message.getData() != null) {
                                // The data part is turned back into JSON and mapped to
                                // WithdrawalInfo, then setData refreshes the screen.
                                info = JSONUtils.toBean(JSONUtils.toJson(message.getData()), WithdrawalInfo.class);
                                setData();
                            }
                            break;
                        case 2:
                            // Switches back to the load request so a later failure check does not
                            // treat a sale as pending.
                            requestType = 0;
                            Log.i(TAG, msg.obj.toString());
                            com.evderio.vip.utils.Message reply = getMessage(msg.obj.toString());
                            // Ends the keypad's loading state for every submit reply, before the
                            // reply is examined.
                            mPasswordKeyboard.toggleLoading();

                            // 请求失败，由键盘展示错误
                            if (reply.getState() == -1) {
                                mPasswordKeyboard.analyzeResponse(reply);
                            } else {
                                mPasswordKeyboard.hide(); // 关闭键盘

                                // 需要输入验证码
                                if (reply.getData().equals(ReturnArgs.VERIFICATION.toString())) {
                                    createAndShowVCodeDialog();
                                } else {
                                    // Re-enables the sell button by looking it up by id in the
                                    // content view.
                                    getContentView().findViewById(R.id.button).setEnabled(true);

                                    if (responseSuccess(reply)) {
                                        Toast.makeText(getActivity(), "金豆出售已申请。", Toast.LENGTH_SHORT).show();
                                        finish(); // 返回到原有页面
                                    } else {    // message 报错
                                        doForbidden(reply.getError());
                                    }

                                }
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Fills the card row and the limits from info, sizes the bar, recomputes the amounts, then
     * decides whether selling is allowed.
     */
    private void setData() {
        if (info.getBankcard() == null
                || info.getBankcard().length() < 15) {
            mBankName.setText("无效的银行卡");
            mBankcardAccount.setText("前去更改");
            mBtn.setEnabled(false);
            mBtn.setBackground(getDisableGradientDrawable());
            invalidBankCard = true;
        } else {
            ImageLoader.getInstance().displayImage(Common.getUrl(info.getBanklogo()), mBankLogo);
            mBankName.setText(info.getBank());
            // Shows only the card's last four digits, e.g. 尾号(1234).
            mBankcardAccount.setText(String.format("尾号(%s)", info.getBankcard().substring(info.getBankcard().length() - 4)));
        }

        // The int cast drops any part of the limit that is not a whole step.
        maxNumber = (int) (info.getWidthdrawmax() / info.getCardinality());
        try {
            // If building this text throws (for example, when the award coin is null), the view
            // keeps its earlier text.
            mWithdrawText.setText(getString(R.string.mine_wallet_exchange_text2, String.valueOf(info.getAwardcoin().intValue()), String.valueOf(maxNumber * info.getCardinality())));
        } catch (Exception e) {
        }

        // Progress p means p + 1 steps, so the top position is maxNumber - 1.
        mSeekBar.setMax(maxNumber - 1);
        mSeekBarListener.onProgressChanged(mSeekBar, mSeekBar.getProgress(), false);

        if (!invalidBankCard) {
            // Selling needs room for at least one step.
            if (info.getWidthdrawmax() >= info.getCardinality()) {
                mBtn.setEnabled(true);
            } else {
                mBtn.setEnabled(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen, including coming back from BankCardFragment, reloads the
        // data so a changed card or limit shows.
        requestType = 0;
        loadData();
    }

    /**
     * Creates a fresh keypad each time the sell button is pressed. A completed entry stores the
     * password, shows loading and submits the sale.
     */
    private void initKeyboard() {
        mPasswordKeyboard = new PasswordKeyboard(getActivity());
        mPasswordKeyboard.setOnClickForgetPasswordListener(new PasswordKeyboard.OnClickForgetPasswordListener() {
            @Override
            public void onClickForgetPassowrd() {
                mPasswordKeyboard.hide();
                forgetPasswd();
            }
        }).setOnInputCompleteListener(new PasswordKeyboard.OnInputCompleteListener() {
            @Override
            public void onInputComplete(View contentView, String text) {
                requestType = 2;
                mPwdText = text;
                mPasswordKeyboard.toggleLoading();

                loadData();

            }
        }).initKeyboard();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                requestType = 2;
                initKeyboard();
                mPasswordKeyboard.show(v);
                break;
            case R.id.info_imageview:
            case R.id.down:
                ImageView down = (ImageView) getContentView().findViewById(R.id.down);
                View view = getContentView().findViewById(R.id.withdrawal_other);
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                    down.setImageResource(R.mipmap.ic_down);
                } else {
                    view.setVisibility(View.VISIBLE);
                    down.setImageResource(R.mipmap.ic_up);
                    // Refreshes the fee rows from the current fields as the panel opens.
                    setInfoData();
                }
                break;
            case R.id.switch_bankcard:
                // Records this class name with DataManager before opening the card list.
                DataManager.getInstance().toIntent(ResaleGoldFragment.class.getName());
                startIntent(new BankCardFragment());
                break;
            case R.id.withdrawal_max:
                // SeekBar clamps progress to its max of maxNumber - 1, so this picks the largest
                // step.
                mSeekBar.setProgress(maxNumber);
                break;
            case R.id.info_poundage_imageview:
                if (info != null) {
                    createOrShowDialog(v, "市场运营费", "提现将会扣除" + info.getPoundage() + "%提现的数量作为市场运营费。");
                }
                break;
            case R.id.info_spcoin_imageview:
                if (info != null) {
                    createOrShowDialog(v, "购物豆", "提现将会把" + info.getSppoundage() + "%提现的数量转化为购物豆。");
                }
                break;
            case R.id.info_give_imageview:
                createOrShowDialog(v, "赠送金额", "每60个出售个金豆，公司赠送0.5元。");
                break;
            case R.id.confirm_vcode:
                // Resubmits the sale with the typed code. The password and money from the keypad
                // round are still in their fields.
                requestType = 2;
                loadData();
                break;
        }
    }

    /**
     * Writes the computed fee, bean, bonus and credited figures into their rows, looking up each
     * view only once and keeping it.
     */
    private void setInfoData() {
        if (poundageView == null) {
            poundageView = (TextView) getContentView().findViewById(R.id.withdrawal_poundage_value);
        }
        poundageView.setText(getMoneyString(poundage));

        if (spcoinView == null) {
            spcoinView = (TextView) getContentView().findViewById(R.id.withdrawal_spcoin_value);
        }
        spcoinView.setText(String.valueOf(spcoin));

        // With no bonus, the bonus row keeps whatever visibility it already has.
        if (giveAmount > 0) {
            getContentView().findViewById(R.id.resale_gold_give).setVisibility(View.VISIBLE);
            if (giveView == null) {
                giveView = (TextView) getContentView().findViewById(R.id.resale_gold_give_value);
            }
            giveView.setText(getMoneyString(giveAmount));
        }

        if (withdrawalMoneyView == null) {
            withdrawalMoneyView = (TextView) getContentView().findViewById(R.id.withdrawal_money);
        }
        withdrawalMoneyView.setText(getMoneyString(toAccountMoney));
    }
}
