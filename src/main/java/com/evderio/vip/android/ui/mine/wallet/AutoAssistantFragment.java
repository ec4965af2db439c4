/*
 * Lets the user choose one of three automatic-collection levels with two dependent switches and
 * submit it for the cached wallet. initViews reads the wallet from DataManager, sets the switches
 * from its extraFlag, and attaches listeners that keep extraFlag in step with the switches. The
 * submit item in the action bar calls loadData, which sends extraFlag to the wallet service. On
 * success it writes the flag back into the cached wallet.
 */
package com.evderio.vip.android.ui.mine.wallet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.Wallet2;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.widget.MyActionBar;
import com.suke.widget.SwitchButton;

public class AutoAssistantFragment extends ActionBarFragment {
    private SwitchButton switchButton1;
    private SwitchButton switchButton2;
    private Wallet2 wallet;

    @Override
    public String actionBarRightItemTitle() {
        return getString(R.string.submit);
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_wallet_auto_assistant, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        setTitle("自动收豆助手");

        // The wallet is read from the shared DataManager under its class name. It may be null, in
        // which case the switches keep their layout defaults and extraFlag stays 0.
        wallet = (Wallet2) DataManager.getInstance().get(Wallet2.class.getName());
        switchButton1 = (SwitchButton) contentView.findViewById(R.id.switch_button1);
        switchButton2 = (SwitchButton) contentView.findViewById(R.id.switch_button2);

        switchButton2.setShadowEffect(true);
        switchButton1.setShadowEffect(true);

        if (wallet != null) {
            extraFlag = wallet.getExtraFlag();
            // Values other than 0, 1 and 2 leave the switches untouched. Only case 0 disables the
            // second switch, because it needs the first one on.
            switch (wallet.getExtraFlag()) {
                case 0:
                    switchButton1.setChecked(false);
                    switchButton2.setChecked(false);
                    switchButton2.setEnabled(false);
                    break;

                case 1:
                    switchButton1.setChecked(true);
                    switchButton2.setChecked(false);
                    break;

                case 2:
                    switchButton1.setChecked(true);
                    switchButton2.setChecked(true);
                    break;
            }
        }

        // The listeners are attached only after the initial states are set, so restoring the saved
        // level does not run them.
        switchButton1.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                if (switchButton1.isChecked()) {
                    extraFlag = 1;
                    switchButton2.setEnabled(true);
                } else {
                    // If unchecking the second switch runs its listener, that listener sets
                    // extraFlag to 1. The assignment of 0 on the following line then wins, so this
                    // order must stay.
                    switchButton2.setChecked(false);
                    extraFlag = 0;
                    switchButton2.setEnabled(false);
                }
            }
        });

        switchButton2.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton switchButton, boolean isChecked) {
                // This reads the switch's current state rather than the isChecked argument.
                // Turning it off drops the level back to 1, because the first switch must still be
                // on.
                if (switchButton2.isChecked()) {
                    extraFlag = 2;
                } else {
                    extraFlag = 1;
                }
            }
        });

        getMyActionBar().setOnRightItemClickListener(new MyActionBar.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                loadData();
            }
        });
    }

    // 0: off, 1: first switch on, 2: both switches on
    private int extraFlag;

    private void loadData() {
        // Without a wallet (the mine page has not loaded it) there is nothing to submit.
        if (wallet == null) {
            return;
        }
        // The request body reports success as what 1 with the service reply in obj, or failure as
        // what -1 with the exception in obj. The response listener branches on that code.
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                try {
                    message.obj = getWebServiceWallet().setAutoCollection("YOUR_APP_KEY", wallet.getId(), extraFlag);
                    message.what = 1;
                } catch (Exception ex) {
                    message.what = -1;
                    message.obj = ex;
                }

                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                // A message with no obj is ignored, so no alert is shown.
                if (msg != null && msg.obj != null) {
                    switch (msg.what) {
                        case -1:
                            catchException(msg.obj);
                            break;

                        case 1:
                            com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                            if (responseSuccess(message)) {
                                // Only a level the server took is kept in the local wallet.
                                wallet.setExtraFlag(extraFlag);
                                DataManager.getInstance().push(Wallet2.class.getName(), wallet);
                                alert("修改成功。");
                            } else {
                                // On a refusal the switches keep the user's choice, but the cached
                                // wallet keeps its old flag.
                                alert(message.getError());
                            }
                            break;
                    }
                }
            }
        });
    }
}
