/*
 * Runs a withdrawal screen. It loads the user's withdrawal limits and fee rates, lets the user
 * pick an amount on a seek bar, shows the deductions, and submits the withdrawal once a password
 * is typed on a keypad. Both network calls go through loadData, and the shared requestType field
 * picks the call and its response branch: 0 loads the data, 2 submits. The bar's listener turns a
 * bar position into money and the deduction fields, and setInfoData copies them into the views.
 * Loaded data lands in info, which setData pushes into the views and the bar's range.
 */
package com.evderio.vip.android.ui.mine.wallet;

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
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.beans.WithdrawalInfo;
import com.evderio.vip.android.keyboard.PasswordKeyboard;
import com.evderio.vip.utils.Common;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.utils.TipManager;
import com.evderio.vip.widget.MyActionBar;
import com.nostra13.universalimageloader.core.ImageLoader;

public class WithdrawalFragment extends ActionBarFragment implements View.OnClickListener {

    private static final String TAG = WithdrawalFragment.class.getSimpleName();

    private static final int SEEK_UTIL = 60;

    /**
     * Withdrawal data from the last successful load; null until then, so the bar listener and the
     * info dialogs skip their work while it is unset.
     */
    private WithdrawalInfo info;

    private TextView mBankName, mBankcardAccount, mWithdrawText, mCurrentValue;

    private ImageView mBankLogo;

    private SeekBar mSeekBar;
    /**
     * The bar's listener, also run once the data sets the bar's range: setMax reports no change
     * when the range stays the same (100, the bar's default), so the amount would stay unset.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarListener;

    private Button mBtn;

    /**
     * Number of whole cardinality steps that fit under the withdrawal maximum, set by setData; the
     * bar runs from 0 to maxNumber-1.
     */
    private int maxNumber;

    private PasswordKeyboard mPasswordKeyboard;

    /**
     * Chooses what loadData sends and how its reply is handled: 0 fetches the withdrawal data, 2
     * submits the withdrawal.
     */
    private int requestType;

    /**
     * Password text from the keypad, read by the submit request.
     */
    private String mPwdText;

    /**
     * Amount picked on the bar, recomputed on each bar change and sent with the withdrawal
     * request.
     */
    private int money;

    private int poundage;

    private int spcoin;

    private double tax;

    /**
     * Amount left after the three deductions, shown as the money that reaches the account.
     */
    private double toAccountMoney;

    private TextView poundageView;

    private TextView spcoinView;

    private TextView taxView;

    private TextView withdrawalMoneyView;

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle("提现");
        return inflater.inflate(R.layout.fragment_mine_wallet_withdrawal, null, false);
    }

    @Override
    public String actionBarRightItemTitle() {
        return "记录";
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        loadData();

        View view;

        View btn;

        contentView.findViewById(R.id.switch_bankcard).setOnClickListener(this);

        contentView.findViewById(R.id.info_imageview).setOnClickListener(this);

        contentView.findViewById(R.id.info_tax_imageview).setOnClickListener(this);

        contentView.findViewById(R.id.info_poundage_imageview).setOnClickListener(this);

        contentView.findViewById(R.id.info_spcoin_imageview).setOnClickListener(this);

        contentView.findViewById(R.id.down).setOnClickListener(this);

        mBankLogo = (ImageView)contentView.findViewById(R.id.bank_logo);

        mBankName = (TextView)contentView.findViewById(R.id.bank_name);

        mBankcardAccount = (TextView)contentView.findViewById(R.id.bankcard_account);

        mWithdrawText = (TextView)contentView.findViewById(R.id.withdrawal_text);
        mWithdrawText.setText(getString(R.string.mine_wallet_exchange_text2, "0", "0"));

        mBtn = (Button)contentView.findViewById(R.id.button);
        mBtn.setText("确认提现");
        mBtn.setOnClickListener(this);
        mBtn.setEnabled(false);

        mCurrentValue = (TextView)contentView.findViewById(R.id.withdrawal_seekbar_current);

        mSeekBar = (SeekBar)contentView.findViewById(R.id.withdrawal_seekbar);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (info == null)
                    return;
                // Bar positions are steps of one cardinality starting at one step, e.g.
                // cardinality 100 and progress 2 give money 300.
                money = info.getCardinality().intValue() * (progress+1);

                // Integer arithmetic truncates, e.g. money 350 at 3% gives 1050/100 = 10, not
                // 10.5.
                poundage = money * info.getPoundage().intValue() / 100;

                spcoin = money * info.getSppoundage().intValue() / 100;

                // Tax is worked out in doubles and is not truncated, e.g. 300 at 3.5% gives 10.5.
                tax = money * info.getTax() / 100d;

                // With 300, poundage 5% (15), sppoundage 10% (30) and tax 3.5% (10.5), the account
                // receives 244.5.
                toAccountMoney = money - poundage - spcoin - tax;


                mCurrentValue.setText(String.valueOf(money));

                setInfoData();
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
                Intent intent = new Intent();
                intent.setClassName(getActivity(), SubActivity.class.getName());
                intent.putExtra("FRAGMENT_", new HistoryWithdrawalFragment());
                startActivity(intent);
            }
        });


        // The mask overlay shows only until its close button is tapped once, which writes a marker
        // file named after this class; once the file exists the mask is hidden at start.
        if(TipManager.existFile(getContext(), WithdrawalFragment.class.getSimpleName())) {
                contentView.findViewById(R.id.mask).setVisibility(View.GONE);
        }
        else {
            btn = contentView.findViewById(R.id.mask_close_btn);
            view = contentView.findViewById(R.id.mask);


            // Layouts without the mask or its close button skip the overlay setup.
            if(view == null || btn == null)
                return;

            btn.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.setVisibility(View.GONE);
                            TipManager.writeFile(getContext(), WithdrawalFragment.class.getSimpleName());
                        }
                    }
            );
        }

    }

    private void loadData() {
        // The request listener fills a Message from the handler and sends it, and the response
        // listener then handles it according to its what code.
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                // The what code carries requestType so the reply reaches the matching branch; any
                // exception replaces it with -1 and puts the exception in obj.
                message.what = requestType;
                try {
                    switch (requestType) {
                        case 0:
                            message.obj = getWebServiceWallet().loadDataOfWidthdraw("YOUR_APP_KEY", userid);
                            break;
                        case 2:
                            // Needs info to be loaded for the account id; the typed password goes
                            // through getEncryptPublicKey before it is sent.
                            message.obj = getWebServiceWallet().widthdrawal("YOUR_APP_KEY", userid, money, getEncryptPublicKey(mPwdText), info.getAccountid());
                            break;
                    }
                }
                catch (Exception e) {
                    message.obj =e;
                    message.what = -1;
                }
                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                // A missing message or an empty payload is dropped without any feedback.
                if(msg == null || msg.obj == null)
                    return;
                switch (msg.what) {
                    case -1:
                        catchException(msg.obj);
                        // A failed withdrawal gives the keypad and the button back, as a
                        // rejection does.
                        if (requestType == 2) {
                            requestType = 0;
                            mPasswordKeyboard.toggleLoading();
                            mBtn.setEnabled(true);
                        }
                        break;
                    case 0:
                        com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                        if( message == null || message.getData() == null)
                            return;
                        // Each successful load replaces info, so a reload on resume refreshes the
                        // card and the limits.
                        info = JSONUtils.toBean(JSONUtils.toJson(message.getData()), WithdrawalInfo.class);
                        setData();
                        break;
                    case 2:
                        // Reset first so any later loadData, such as the one in onResume, fetches
                        // data and does not submit again.
                        requestType = 0;
                        Log.i(TAG, msg.obj.toString());
                        message = getMessage(msg.obj.toString());
                        // Ends the loading state that onInputComplete turned on.
                        mPasswordKeyboard.toggleLoading();
                        // A state of -1 marks a rejected withdrawal; the keypad reads the reply
                        // and the screen stays open.
                        if(message.getState().intValue() == -1) {
                            mPasswordKeyboard.analyzeResponse(message);
                            // The confirm button was disabled on click, so it is turned back on
                            // when the request is rejected or fails. On success the screen closes.
                            getContentView().findViewById(R.id.button).setEnabled(true);
                            doForbidden(message.getError());
                            return;
                        }

                        // On acceptance the keypad closes, a short toast appears and the screen
                        // finishes.
                        mPasswordKeyboard.hide();
                        Toast.makeText(getActivity(), "已申请", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
            }
        });
    }

    private void setData() {
        ImageLoader.getInstance().displayImage(Common.getUrl(info.getBanklogo()), mBankLogo);

        mBankName.setText(info.getBank());

        // Card numbers of 16 or more characters show only their last four; shorter ones leave the
        // label unchanged.
        if(info.getBankcard().length() >= 16) {
            mBankcardAccount.setText(String.format("尾号(%s)", info.getBankcard().substring(info.getBankcard().length()-4)));
        }

        // The cast truncates, e.g. widthdrawmax 1050 with cardinality 100 gives 10 steps, so the
        // top amount shown is 1000.
        maxNumber = (int)(info.getWidthdrawmax() / info.getCardinality().intValue());
        try{
            mWithdrawText.setText(getString(R.string.mine_wallet_exchange_text2,
                    String.valueOf(info.getAwardcoin().intValue()),
                    String.valueOf(maxNumber * info.getCardinality().intValue())));
        }
        catch (Exception e){}

        // Progress 0 to maxNumber-1 maps to amounts of one to maxNumber cardinalities, matching
        // the progress+1 in the listener.
        mSeekBar.setMax(maxNumber-1);
        mSeekBarListener.onProgressChanged(mSeekBar, mSeekBar.getProgress(), false);
        // The button stays off when the maximum is below one cardinality, since no amount can then
        // be picked.
        if(info.getWidthdrawmax() >= info.getCardinality().intValue())
            mBtn.setEnabled(true);
        else
            mBtn.setEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets to a data load so that returning to the screen never resends a withdrawal.
        requestType = 0;
        loadData();
    }

    private void initKeyboard() {
        // A new keypad is built on each button press, with its three listeners attached again.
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
                // Stores the password and sets the request type before loadData, which reads both
                // to build the submit call.
                requestType = 2;
                mPwdText = text;
                mPasswordKeyboard.toggleLoading();

                loadData();
            }
        }).setOnDismissListener(new PasswordKeyboard.OnDismissListener() {
            @Override
            public void onDismiss() {
                // However the keyboard closes, the button can be used again.
                mBtn.setEnabled(true);
            }
        }).initKeyboard();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.button:
                // The button stays disabled until the keyboard closes or the request is rejected
                // or fails, which blocks a second submission while the keyboard is open.
                v.setEnabled(false);
                requestType = 2;
                initKeyboard();
                mPasswordKeyboard.show(v);
                break;
            case R.id.info_imageview:
            case R.id.down:
                // Tapping the info icon or the arrow toggles the extra deductions panel and flips
                // the arrow image; opening the panel refreshes its values.
                ImageView down = getContentView().findViewById(R.id.down);
                View view = getContentView().findViewById(R.id.withdrawal_other);
                if(view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                    down.setImageResource(R.mipmap.ic_down);
                }
                else {
                    view.setVisibility(View.VISIBLE);
                    down.setImageResource(R.mipmap.ic_up);

                    setInfoData();
                }
                break;
            case R.id.switch_bankcard:
                // Tells DataManager which screen is asking before the bank card screen opens.
                DataManager.getInstance().toIntent(WithdrawalFragment.class.getName());
                intent.setClassName(getActivity(), SubActivity.class.getName());
                intent.putExtra("FRAGMENT_", new BankCardFragment());
                startActivity(intent);
                break;
            case R.id.withdrawal_max:
                // SeekBar clamps progress to its max, so this moves the bar to the top amount, and
                // the listener then updates the values.
                mSeekBar.setProgress(maxNumber);
                break;
            case R.id.info_poundage_imageview:
                // These dialogs read info directly, so they show nothing until the withdrawal data
                // has loaded.
                if(info != null)
                    createOrShowDialog(v, "市场运营费", "提现将会扣除" + info.getPoundage() + "%" + "提现的数量作为市场运营费。");
                break;
            case R.id.info_spcoin_imageview:
                if(info != null)
                    createOrShowDialog(v, "购物豆", "提现将会把" + info.getSppoundage() +"%"+ "提现的数量转化为购物豆。");
                break;
            case R.id.info_tax_imageview:
                if(info != null)
                    createOrShowDialog(v, "个人所得税", "对公账户提现将会扣除" + info.getTax()+"%"+"提现的数量的个人所得税。");
                break;
        }
    }

    private void setInfoData() {
        // Each value view is looked up on first use and then kept in its field.
        if(poundageView == null)
            poundageView = getContentView().findViewById(R.id.withdrawal_poundage_value);
        poundageView.setText(getMoneyString(poundage));

        if(spcoinView == null)
            spcoinView = getContentView().findViewById(R.id.withdrawal_spcoin_value);
        spcoinView.setText(String.valueOf(spcoin));

        // The tax row is shown only when some tax is due; it starts hidden in the layout unless
        // made visible here.
        if(tax > 0) {
            getContentView().findViewById(R.id.withdrawal_tax).setVisibility(View.VISIBLE);
            if(taxView == null)
                taxView = getContentView().findViewById(R.id.withdrawal_tax_value);
            taxView.setText(getMoneyString(tax));
        }

        if(withdrawalMoneyView == null)
            withdrawalMoneyView = getContentView().findViewById(R.id.withdrawal_money);
        withdrawalMoneyView.setText(getMoneyString(toAccountMoney));
    }
}
