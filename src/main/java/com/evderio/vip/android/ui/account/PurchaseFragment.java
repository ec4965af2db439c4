/*
 * Shows a purchase screen for extra accounts and sends the purchase request. initViews sets up the
 * quantity field and its number keyboard, then calls loadData, which fetches the balance, price,
 * counter and limit. The confirm button opens the password keyboard, and that keyboard is built
 * later by a Runnable posted from initViews. When a password is entered, isPurchase becomes true
 * and loadData runs again, now sending the purchase with the encrypted password. On success it
 * pushes result texts into DataManager, opens ResultFragment in SubActivity and finishes.
 */
package com.evderio.vip.android.ui.account;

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
import android.widget.Toast;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.GlobalProperty;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.keyboard.NumberKayboard2;
import com.evderio.vip.android.keyboard.PasswordKeyboard;
import com.evderio.vip.android.keyboard.RangeNumberKayboard;
import com.evderio.vip.android.ui.ResultFragment;
import com.evderio.vip.utils.Common;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.RSA;
import com.evderio.vip.widget.MyEditText;

import java.util.Map;

public class PurchaseFragment extends ActionBarFragment implements View.OnClickListener {


    private static final String TAG = PurchaseFragment.class.getSimpleName();

    /**
     * Chooses which request loadData sends: false fetches account data (what 1), true submits the
     * purchase (what 2). It is set in onInputComplete and cleared after a successful purchase.
     */
    private boolean isPurchase;

    private RangeNumberKayboard numberKayboard;

    private MyEditText mPurchaseQuantity;

    private View mContentView;

    private TextView mBalanceTextView;

    /**
     * yjcoin, price, extralimit and counter start at 0 and are filled only by a successful what-1
     * response; getMax and the info alert read them.
     */
    private int yjcoin;

    private int price;

    private int extralimit;

    private int counter;

    private PasswordKeyboard mPasswordKeyboard;

    /**
     * Password from the keyboard, encrypted with getEncryptPublicKey when the purchase request is
     * built.
     */
    private String mPwdText;

    /**
     * Stays 0 until a key press or purchase_max sets it, and 0 blocks the confirm button.
     */
    private int quantity;

    private ImageView mAgreementImageView;

    /**
     * Starts true, so purchasing is allowed until the user taps the agreement image or title.
     */
    private boolean isAgree = true;

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.account_extra_purchase_title));
        return inflater.inflate(R.layout.fragment_account_extra_purchase, null, false);
    }

    @Override
    public void initViews(View contentView) {

        mContentView = contentView;

        mPurchaseQuantity = contentView.findViewById(R.id.purchase_quantity);

        // Posting defers initKeyboard to a later pass of the UI thread, after initViews returns;
        // the confirm handler calls mPasswordKeyboard.show, so it relies on this having run.
        mPurchaseQuantity.post(new Runnable() {
            @Override
            public void run() {
                initKeyboard();
            }
        });

        numberKayboard = new RangeNumberKayboard(getActivity());
        numberKayboard.setMinValue(1);
        // 50000 is only a starting bound; a successful account-data response replaces it with
        // getMax().
        numberKayboard.setMaxValue(50000);
        numberKayboard.disableDot();
        numberKayboard.setEditText(mPurchaseQuantity);
        numberKayboard.callOnClick();
        numberKayboard.setOnKeyClickListener(new NumberKayboard2.OnKeyClickListener() {
            @Override
            public void onKeyClick(String value) {
                // Key presses set the quantity bought; purchase_max sets it with the field's text.
                quantity = Common.toInteger(value);
            }
        });

        mBalanceTextView = (TextView) contentView.findViewById(R.id.purchase_text);
        // Shows a balance of "0" until the account-data response arrives.
        mBalanceTextView.setText(getString(R.string.account_extra_purchase_text, "0"));

        mAgreementImageView = contentView.findViewById(R.id.purchase_agreement_image);
        mAgreementImageView.setOnClickListener(this);

        contentView.findViewById(R.id.purchase_max).setOnClickListener(this);
        contentView.findViewById(R.id.purchase_agreement_title).setOnClickListener(this);
        contentView.findViewById(R.id.purchase_agreement).setOnClickListener(this);
        contentView.findViewById(R.id.info_imageview).setOnClickListener(this);

        Button btn = contentView.findViewById(R.id.button);
        btn.setText(getString(R.string.ok));
        btn.setOnClickListener(this);

        loadData();

    }


    private void loadData() {

        // The request listener gets a Handler and posts its result as a Message: what 1 carries
        // the account-data response, what 2 the purchase response, and what -1 an RSA failure
        // message. The response listener switches on these codes.
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                if (!isPurchase) {
                    Message message = handler.obtainMessage();
                    message.obj = getWebServiceExtra().loadPurchaseExtraAccount("YOUR_APP_KEY", userid);
                    message.what = 1;
                    handler.sendMessage(message);
                    return;
                }
                Message message = handler.obtainMessage();
                try {
                    message.what = 2;
                    // If encrypting the password throws RSAException, no purchase request is sent
                    // and the exception message goes to the -1 branch.
                    message.obj = getWebServiceExtra().purchaseExtraAccount("YOUR_APP_KEY", userid, quantity, getEncryptPublicKey(mPwdText));
                } catch (RSA.RSAException e) {
                    message.what = -1;
                    message.obj = e.getMessage();
                }
                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(android.os.Message msg) {
                // A missing message or payload is dropped silently, so a null server reply shows
                // nothing.
                if (msg == null) return;
                if (msg.obj == null) return;

                switch (msg.what) {

                    case -1:
                        // The exception text is run through getMessage so it can be shown with
                        // showToast.
                        com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                        showToast(message);
                        break;

                    case 1:
                        Log.i(TAG, msg.obj.toString());
                        message = getMessage(msg.obj.toString());
                        // Fields and the balance change only on SUCCESS; any other state leaves
                        // the zeros and the 50000 bound in place.
                        if (message.getState() == com.evderio.vip.utils.Message.SUCCESS) {
                            Map<String, Object> data = (Map<String, Object>) message.getData();
                            yjcoin = Common.toInteger(data.get("yjcoin"));
                            price = Common.toInteger(data.get("yjcoin_of_activation"));
                            counter = Common.toInteger(data.get("counter"));
                            extralimit = Common.toInteger(data.get("extralimit"));
                            mBalanceTextView.setText(getString(R.string.account_extra_purchase_text, Common.toString(yjcoin)));
                            // For example, a balance of 700 at price 69 lowers the keyboard's
                            // maximum to 10.
                            numberKayboard.setMaxValue(getMax());
                        }
                        break;

                    case 2:
                        Log.i(TAG, msg.obj.toString());
                        // This undoes the loading state that onInputComplete switched on, before
                        // the response is examined.
                        mPasswordKeyboard.toggleLoading();
                        message = getMessage(msg.obj.toString());
                        // State -1 is handed to the password keyboard to interpret, and the
                        // keyboard stays open.
                        if (message.getState() == -1) {
                            mPasswordKeyboard.analyzeResponse(message);
                            break;
                        }
                        if (responseSuccess(message)) {
                            getContentView().findViewById(R.id.button).setEnabled(true);
                            mPasswordKeyboard.hide();
                            // Reset so that any later loadData call fetches account data instead
                            // of purchasing again.
                            isPurchase = false;
                            Log.i(TAG, msg.obj.toString());
                            Toast.makeText(getContext(), "购买成功。", Toast.LENGTH_SHORT).show();

                            // ResultFragment receives its texts through DataManager, so they are
                            // pushed before the activity starts; finish then closes this screen.
                            DataManager.getInstance()
                                    .push("result-status", "购买成功")
                                    .push("result-text1", "购买账号数量：" + quantity)
                                    .push("result-text2", "");

                            Intent intent = new Intent();
                            intent.setClassName(getActivity(), SubActivity.class.getName());
                            intent.putExtra("FRAGMENT_", new ResultFragment());
                            startActivity(intent);
                            finish();
                        } else {
                            // Other failures show the server's error while the password keyboard
                            // stays open.
                            alert(message.getError());
                        }
                        break;
                }
            }
        });
    }

    /**
     * 最多可以购买的账号数
     */

    private int getMax() {
        // A zero price falls back to 69 so the division cannot throw. For example, yjcoin 700 and
        // price 69 give 10 accounts; the remainder is dropped by integer division.
        if (price == 0) price = 69;
        return yjcoin / price;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the number keyboard so it is not left showing after the fragment is destroyed.
        if (numberKayboard != null) numberKayboard.hide();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.info_imageview:
                // Remaining purchases are shown as extralimit minus counter; before the data
                // loads, every number is 0.
                alert(String.format("购买竞价账号每份需要%d豆种子。\n您被限制只能购买%d个账号，现在还可以购买%d个。", price, extralimit, extralimit - counter));
                break;

            case R.id.purchase_max:
                // Fills the field with the affordable maximum directly, since setText here does
                // not go through the key listener.
                quantity = getMax();
                mPurchaseQuantity.setText(quantity + "");
                break;

            case R.id.button:

                // With no quantity chosen, the header shakes and nothing else happens.
                if (quantity == 0) {
                    shake(mContentView.findViewById(R.id.purchase_header_layout));
                    return;
                }
                numberKayboard.hide();
                if (!isAgree) {
                    alert("您当前不同意《竞价广告协议》，不能继续购买！");
                    return;
                }
                // Disabled while the password keyboard is open, to prevent a second submission. It
                // is re-enabled when the keyboard closes.
                v.setEnabled(false);
                mPasswordKeyboard.show(v);
                break;

            case R.id.purchase_agreement_image:
            case R.id.purchase_agreement_title:
                // Each tap flips agreement, and the tint shows the state: accent when agreed,
                // background colour when not.
                isAgree = !isAgree;
                if (isAgree) {
                    mAgreementImageView.setColorFilter(getResources().getColor(R.color.colorAccent));
                }else {
                    mAgreementImageView.setColorFilter(getResources().getColor(R.color.colorBackground2));
                }
                break;

            case R.id.purchase_agreement:
                // Opens the agreement page from the app's base path in whatever app handles
                // ACTION_VIEW.
                Uri uri = Uri.parse(GlobalProperty.BASEPATH + "/static/htmls/advertise.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                break;
        }
    }


    private void initKeyboard() {

        mPasswordKeyboard = new PasswordKeyboard(getActivity());
        mPasswordKeyboard.setOnClickForgetPasswordListener(new PasswordKeyboard.OnClickForgetPasswordListener() {
            @Override
            public void onClickForgetPassowrd() {
                // Closes the password keyboard before starting the forgotten-password flow.
                mPasswordKeyboard.hide();
                forgetPasswd();
            }
        }).setOnInputCompleteListener(new PasswordKeyboard.OnInputCompleteListener() {
            @Override
            public void onInputComplete(View contentView, String text) {
                // Order matters: isPurchase and mPwdText must be set before loadData so the
                // request builds a purchase with this password.
                isPurchase = true;
                mPwdText = text;
                mPasswordKeyboard.toggleLoading();
                loadData();
            }
        }).setOnDismissListener(new PasswordKeyboard.OnDismissListener() {
            @Override
            public void onDismiss() {
                // However the keyboard closes (purchase done, or closed after a failure), the
                // confirm button can be used again.
                getContentView().findViewById(R.id.button).setEnabled(true);
            }
        }).initKeyboard();

    }
}
