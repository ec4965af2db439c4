/*
 * Pays an amount of shopping coin to a merchant found through a scanned QR code. initViews reads
 * the scanned Uri from DataManager and takes the merchant id from its aid or id parameter; without
 * one, it shows an error screen and closes. loadData then runs a chain keyed by requestType. Type
 * 0 fetches the merchant and, if the merchant is licensed, fills its name and mobile and moves on
 * to 1, which fetches the wallet to cap the amount. Type 2 sends the payment with the license and
 * the encrypted password. The button checks the amount and opens the password keyboard, whose
 * completed input sets type 2 and calls loadData; the reply opens the result screen or reports the
 * error.
 */
package com.evderio.vip.android.ui.mine.wallet;

import android.content.Intent;
import android.net.Uri;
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

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.QRCodeCaptureActivity;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.annotation.Action;
import com.evderio.vip.android.beans.AgentInfoForUser;
import com.evderio.vip.android.beans.Wallet2;
import com.evderio.vip.android.keyboard.PasswordKeyboard;
import com.evderio.vip.android.keyboard.RangeNumberKayboard;
import com.evderio.vip.android.ui.QRCodeCaptureResultFragment;
import com.evderio.vip.android.ui.ResultFragment;
import com.evderio.vip.utils.Common;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.widget.MyEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

@Action("payment_shoppingcoin.do|tf_sp")
public class TransferSpcoinFragment extends ActionBarFragment implements View.OnClickListener {
    private static final String TAG = TransferSpcoinFragment.class.getSimpleName();

    private Uri uri;
    private Button btn;
    private MyEditText mTransferQuantity;

    private RangeNumberKayboard numberKayboard;
    private TextView mTextView;
    private ImageView imageView;
    private Long agentid;
    /**
     * Starts at 0, so the first loadData fetches the merchant; the response moves it to 1, and the
     * button and the password input set it to 2.
     */
    private int requestType;
    /**
     * Merchant license from the type 0 reply, sent with the payment.
     */
    private String license;
    private TextView unameTextView;
    private String mPwdText;
    /**
     * Amount parsed from the field when the button is pressed; the result screen also shows it.
     */
    private double money;
    /**
     * Wallet balance as text, set by the type 1 reply; it stays "0" until then, so transfer-all
     * fills 0 if the wallet has not loaded.
     */
    private String shoppingcoin = "0";
    private PasswordKeyboard mPasswordKeyboard;

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.mine_wallet_transfer_title));
        return inflater.inflate(R.layout.fragment_mine_wallet_transfer_sp, null, false);
    }

    @Override
    public void initViews(View contentView) {

        // Sends the QR capture close action as a broadcast before any view is set up.
        Intent intent = new Intent();
        intent.setAction("com.evderio.vip.android.QRCodeCapture.close");
        getActivity().sendBroadcast(intent);

        btn = (Button) contentView.findViewById(R.id.button);
        btn.setText(getString(R.string.mine_wallet_confirm_transfer_title));
        btn.setOnClickListener(this);

        // The Uri stored under the capture activity's class name; if none was pushed, the next
        // line throws.
        uri = (Uri) DataManager.getInstance().get(QRCodeCaptureActivity.class.getName());

        // Prefers the aid parameter and falls back to id; a Uri with neither leaves agentid null.
        agentid = uri.getQueryParameter("aid") != null ? Long.valueOf(Common.toLong(uri.getQueryParameter("aid"))) : null;

        if (agentid == null) {
            agentid = uri.getQueryParameter("id") != null ? Long.valueOf(Common.toLong(uri.getQueryParameter("id"))) : null;
        }

        // Without an id, an error text is pushed for QRCodeCaptureResultFragment, shown in
        // SubActivity, and this screen closes before either keyboard is created.
        if (agentid == null) {
            DataManager.getInstance().push(QRCodeCaptureResultFragment.class.getName(), "未能识别商户信息！");
            Intent resultIntent = new Intent(Intent.ACTION_VIEW);
            resultIntent.setClassName(getActivity(), SubActivity.class.getName());
            resultIntent.putExtra("FRAGMENT_", new QRCodeCaptureResultFragment());
            startActivity(resultIntent);
            finish();
        } else {
            unameTextView = (TextView) contentView.findViewById(R.id.transfer_uname);
            mTransferQuantity = (MyEditText) contentView.findViewById(R.id.transfer_quantity);

            hideSoftInputMethod(mTransferQuantity);

            numberKayboard = new RangeNumberKayboard(getActivity());
            // The keypad's upper limit is 50000 until a wallet reply lowers it to the shopping
            // coin balance.
            numberKayboard.setMinValue(0f);
            numberKayboard.setMaxValue(50000f);
            numberKayboard.setEditText(mTransferQuantity);
            numberKayboard.callOnClick();

            mTransferQuantity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numberKayboard.show(v);
                }
            });

            mTextView = (TextView) contentView.findViewById(R.id.transfer_text);
            contentView.findViewById(R.id.transfer_all).setOnClickListener(this);
            imageView = (ImageView) contentView.findViewById(R.id.transfer_profile_photo);
            // Runs with requestType 0; mPasswordKeyboard, created next, is used only by type 2
            // replies, which need a button press first.
            loadData();

            initKeyboard();
        }


    }

    private void loadData() {
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                // what carries the type so the reply takes the matching branch; an exception
                // replaces it with -1.
                message.what = requestType;
                try {
                    switch (message.what) {
                        case 0: {

                            message.obj = getWebServiceAgent().getAgentById("YOUR_API_KEY", agentid);
                            break;
                        }

                        case 1: {
                            message.obj = getWebServiceWallet().getWallet("YOUR_API_KEY", userid);
                            break;
                        }

                        case 2: {

                            // The password goes through getEncryptPublicKey rather than being sent
                            // as typed.
                            message.obj = getWebServiceAgent().gathering("YOUR_API_KEY", userid, license, agentid, getEncryptPublicKey(mPwdText), money);
                            break;
                        }
                    }
                } catch (Exception ex) {
                    message.obj = ex;
                    message.what = -1;

                }

                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                if (msg == null || msg.obj == null)
                    return;

                com.evderio.vip.utils.Message message = JSONUtils.toBean(msg.obj.toString(), com.evderio.vip.utils.Message.class);

                switch (msg.what) {

                    case -1: {
                        catchException(msg.obj);
                        // A failed payment gives the keypad and the button back, as a rejection
                        // does.
                        if (requestType == 2) {
                            requestType = 0;
                            mPasswordKeyboard.toggleLoading();
                            btn.setEnabled(true);
                        }
                        break;
                    }

                    case 0: {

                        AgentInfoForUser agent = JSONUtils.toBean(JSONUtils.toJson(message.getData()), AgentInfoForUser.class);
                        if (agent == null) {
                            DataManager.getInstance().push(QRCodeCaptureResultFragment.class.getName(), "啊哦，未能抓取商户信息！");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setClassName(getActivity(), SubActivity.class.getName());
                            intent.putExtra("FRAGMENT_", new QRCodeCaptureResultFragment());
                            startActivity(intent);
                            finish();
                        } else {

                            // The logo is loaded only when its URL is non-empty.
                            if (agent.getShopLogo() != null && agent.getShopLogo().length() > 0) {
                                ImageLoader.getInstance().displayImage(agent.getShopLogo(), imageView);
                            }

                            // Without a license no payment request is made, and the scan ends on
                            // an error screen.
                            if (agent.getLicense() == null) {
                                DataManager.getInstance().push(QRCodeCaptureResultFragment.class.getName(), "商家未授权！");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setClassName(getActivity(), SubActivity.class.getName());
                                intent.putExtra("FRAGMENT_", new QRCodeCaptureResultFragment());
                                startActivity(intent);
                                finish();
                            } else {
                                license = agent.getLicense();
                                // Shop name falls back to the user name.
                                if (agent.getShopName() == null) {
                                    agent.setShopName(agent.getUname());
                                }

                                if (agent.getName() == null) {
                                    agent.setName("");
                                }else{
                                    // Masks the name by replacing its first character: "ABC"
                                    // becomes "(*BC)", and a missing name adds nothing.
                                    agent.setName("(*"+agent.getName().substring(1)+")");
                                }

                                unameTextView.setText(agent.getShopName() + agent.getName());

                                TextView mobileTextView = (TextView) contentView.findViewById(R.id.transfer_mobile);
                                mobileTextView.setText(agent.getMobile()+"");
                                // Chains the second request: with the merchant known, the wallet
                                // balance is fetched next.
                                requestType = 1;
                                loadData();
                            }

                        }

                        break;
                    }

                    case 1: {
                        Map<String, Object> datas = (Map<String, Object>) message.getData();

                        Log.i(TAG, String.valueOf(datas));
                        // An empty or missing data map leaves the 50000 cap and the "0" balance in
                        // place.
                        if (datas != null && datas.size() > 0) {
                            Log.i(TAG,datas.toString());
                            Wallet2 wallet2 = JSONUtils.toBean(JSONUtils.toJson(datas), Wallet2.class);
                            // Caps keypad input at the balance, e.g. a balance of 120.5 allows up
                            // to 120.5.
                            numberKayboard.setMaxValue(wallet2.getShoppingcoin().floatValue());
                            shoppingcoin = wallet2.getShoppingcoin() + "";
                            mTextView.setText(getString(R.string.mine_wallet_transfer_text, shoppingcoin));
                        }
                        break;
                    }

                    case 2: {
                        // The type is reset to 0; a retry from the password keyboard sets it back
                        // to 2, so it repeats the payment.
                        requestType=0;
                        // Ends the loading state that onInputComplete started.
                        mPasswordKeyboard.toggleLoading();
                        Log.i(TAG, msg.obj.toString());
                        // A state -1 reply is passed to the keyboard to interpret, and the
                        // keyboard stays open.
                        if (message.getState() == -1) {
                            mPasswordKeyboard.analyzeResponse(message);
                        } else if (responseSuccess(message)) {
                            // The keyboard is hidden; then the result text, built from money and
                            // the shown merchant name, is pushed and the result screen opens.
                            mPasswordKeyboard.hide();
                            Log.i(TAG, msg.obj.toString());
                            DataManager.getInstance()
                                    .push("result-status", getString(R.string.mine_wallet_transfer_success))
                                    .push("result-text1",getString(R.string.mine_wallet_transfer_success_quantity, money+""))
                                    .push("result-text2", getString(R.string.mine_wallet_transfer_success_receiver,unameTextView.getText()));

                            Intent result = new Intent();
                            result.setClassName(getActivity(), SubActivity.class.getName());
                            result.putExtra("FRAGMENT_", new ResultFragment());
                            startActivity(result);
                            finish();
                        }else{
                            doForbidden(message.getError());
                            // The button is re-enabled on a rejected or failed payment; a
                            // success closes the screen, and the state -1 path leaves it disabled.
                            btn.setEnabled(true);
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
                // The button stays disabled while the password step is open; the keyboard's
                // dismiss listener or a non-positive amount enables it again.
                btn.setEnabled(false);
                requestType = 2;
                money = Common.toDouble(mTransferQuantity.getText().toString());

                // For ordinary numbers this means money > 0: 0 or a negative amount re-enables the
                // button and shows no keyboard.
                if(!(money<=0)){
                    mPasswordKeyboard.show(v);
                }else{
                    btn.setEnabled(true);
                }

                break;
            }
            case R.id.transfer_all: {

                mTransferQuantity.setText(shoppingcoin);
                // Moves the cursor to the end of the filled balance.
                mTransferQuantity.setSelection(mTransferQuantity.getText().length());
                break;
            }
        }

    }

    /**
     * Builds the password keyboard and ties its forget, complete and dismiss events to the payment
     * flow.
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
                // Sets type 2 again because a failed or rejected payment reset it to 0, stores the
                // typed password for the request, and shows loading until the reply toggles it
                // off.
                requestType = 2;
                mPwdText = text;
                mPasswordKeyboard.toggleLoading();
                loadData();
            }
        }).setOnDismissListener(new PasswordKeyboard.OnDismissListener() {
            @Override
            public void onDismiss() {
                // However the keyboard closes, the button can be used again.
                btn.setEnabled(true);
            }
        }).initKeyboard();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either keyboard may be null when initViews closed early for a missing merchant id, hence
        // the checks.
        if (numberKayboard != null) {
            numberKayboard.hide();
        }
        if (mPasswordKeyboard != null) {
            mPasswordKeyboard.hide();
        }
    }
}
