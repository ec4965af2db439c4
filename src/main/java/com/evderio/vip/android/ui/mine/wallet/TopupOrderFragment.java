/*
 * Shows a top-up order for confirmation and submits it. initViews registers the shared close
 * receiver, reads the quantity and agent id passed by TopupFragment, shows the count and the
 * amount due, and calls loadData to fetch the agent's payment details. The submit button opens a
 * reminder dialog. Choosing "我已转账" sets doSubmit and calls loadData again, and this time loadData
 * posts the top-up. onClick, the dialog listeners and the response handler share doSubmit and the
 * button's enabled state, and the button stays disabled from the click until the dialog closes
 * without a submit or a request fails.
 */
package com.evderio.vip.android.ui.mine.wallet;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.utils.AlertDialogFactory;
import com.evderio.vip.utils.JSONUtils;

import java.util.Map;

public class TopupOrderFragment extends ActionBarFragment implements View.OnClickListener {
    private static final String TAG = TopupOrderFragment.class.getSimpleName();
    /**
     * Rows for the two summary lines. initViews loops over its length and indexes the two-entry
     * keys and values arrays built there, so it must not grow without them.
     */
    private static final int[] ids = new int[]{R.id.topup_quantity, R.id.topup_payment};
    /**
     * The order of agentIds must match the keys and values in setDatas. All three arrays have seven
     * entries.
     */
    private static final int[] agentIds = new int[]{R.id.agent_name, R.id.agent_mobile, R.id.agent_weixin, R.id.agent_alipay, R.id.agent_bank, R.id.agent_bank_card, R.id.agent_bank_addr};
    /**
     * Set once in initViews from the fragment data; used both for display and for the top-up
     * request.
     */
    private int quantity;
    private long agentid;
    private View mContentView;
    private Button btn;
    /**
     * Selects which request loadData sends: false fetches the agent, true submits the top-up (set
     * by "我已转账" until a submit fails).
     */
    private boolean doSubmit;
    private CloseBroadcastReceiver mReceiver;
    private AlertDialog mConfirmDialog;

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle("确认充值信息");
        return inflater.inflate(R.layout.fragment_mine_wallet_topup_order, null, false);
    }

    @Override
    public void initViews(View contentView) {
        mReceiver = new CloseBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TopupFragment.CLOSE_TOPUP_ACTIVITIES);
        getActivity().registerReceiver(mReceiver, intentFilter);
        mContentView = contentView;
        // These unboxing casts need an Integer and a Long, which is what TopupFragment's int and
        // long autobox to.
        quantity = (Integer) getData(TopupFragment.TOPUP_QUANTITY);
        agentid = (Long) getData(TopupFragment.TOPUP_AGENT_ID);
        String[] keys = "一九豆,需支付".split(",");
        // Both values use quantity, so the amount due equals the count. For example, quantity 100
        // gives "100个" and "100元", shown beside "一九豆" and "需支付".
        String[] values = String.format("%d个,%d元", quantity, quantity).split(",");

        for (int i = 0; i < ids.length; i++) {
            loadTitleValue(contentView.findViewById(ids[i]), keys[i], values[i]);
        }

        btn = (Button) contentView.findViewById(R.id.button);
        btn.setText("提交");
        btn.setOnClickListener(this);
        // doSubmit is still false here, so this first call fetches the agent for setDatas.
        loadData();
    }

    /**
     * 加载商户信息，或在确认后提交充值订单
     */
    private void loadData() {
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                try {
                    // doSubmit is read when the request runs, and its value decides between code 1
                    // for the agent and code 2 for the top-up. Any exception becomes code -1 and
                    // carries the exception as obj.
                    if (!doSubmit) {
                        message.what = 1;
                        message.obj = getWebServiceAgent().getAgentById("YOUR_API_KEY", agentid);
                    } else {
                        message.what = 2;
                        message.obj = getWebServiceWallet().topup("YOUR_API_KEY", userid, agentid, quantity);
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
                // A failed request is shown and ends the submit, so the button can be used again.
                if (msg.what == -1) {
                    catchException(msg.obj);
                    doSubmit = false;
                    btn.setEnabled(true);
                    return;
                }
                // A null obj from either request is skipped, leaving doSubmit and the button as
                // they were.
                if (msg.obj != null) {
                    com.evderio.vip.utils.Message message = JSONUtils.toBean(msg.obj.toString(),
                            com.evderio.vip.utils.Message.class);
                    Map<String, Object> datas = (Map<String, Object>) message.getData();
                    if (msg.what == 1) {
                        setDatas(datas);
                    } else if (msg.what == 2) {
                        // A data map that is present counts as success. When it is null, the
                        // server error is shown, the submit ends and the button is enabled again.
                        if (datas != null) {
                            alert("订单提交成功。");
                            Log.i(TAG,datas.toString());
                            // On success doSubmit stays true and the button stays disabled, so
                            // this screen cannot send the same order again.
                            gotoHistory();
                        } else {
                            Toast.makeText(getContext(), message.getError(), Toast.LENGTH_SHORT).show();
                            doSubmit = false;
                            btn.setEnabled(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * 跳转历史记录界面
     */
    private void gotoHistory() {
        Intent intent = new Intent();
        intent.setClassName(getActivity(), SubActivity.class.getName());
        intent.putExtra("FRAGMENT_", new HistoryTopupFragment());
        startActivity(intent);
    }

    /**
     * 设置显示数据
     */
    private void setDatas(Map<String, Object> datas) {
        String[] keys = "商户,手机号码,微信,支付宝,所属银行,银行账号,开户地址".split(",");
        String[] values = new String[]{getString(datas, "name"), getString(datas, "mobile"), getString(datas, "weixin"), getString(datas, "alipay"),
                getString(datas, "bank"), getString(datas, "bankcard"), getString(datas, "bankAddress")};
        // agentIds and values are filled in matching order, so the same key order is used in both.
        for (int i = 0; i < agentIds.length; i++) {
            loadTitleValue(mContentView.findViewById(agentIds[i]), keys[i], values[i]);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button:
                // The button is disabled as soon as it is clicked. Closing the dialog without a
                // submit enables it again, as does a failed submit.
                view.setEnabled(false);
                // The dialog is built once and reused, and its listeners read doSubmit and btn
                // when they fire rather than when they were created.
                if (mConfirmDialog == null) {
                    mConfirmDialog = AlertDialogFactory.createAlertDialog(getContext(),
                            "小提示", "为了能尽快审核充值，请在提交前请先转账到代理商户的账号中。", "好", "我已转账", new AlertDialogFactory.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int index) {
                                    mConfirmDialog.dismiss();
                                    // Any other index only dismisses the dialog, and because
                                    // doSubmit is still false, the dismiss listener then enables
                                    // the button again.
                                    if (index == 1) {
                                        doSubmit = true;
                                        // Disabling again after dismiss keeps the button off
                                        // during the request, whether the dismiss listener ran
                                        // before or after doSubmit was set.
                                        btn.setEnabled(false);
                                        loadData();
                                    }
                                }
                            });
                    // The window dimming set when the dialog is shown is cleared on every
                    // dismissal, including by either button or the back key; the button comes
                    // back unless "我已转账" started the submit.
                    mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            resetWindowDimmed();
                            if (!doSubmit) {
                                btn.setEnabled(true);
                            }
                        }
                    });
                }
                // Showing only when the dialog is not already open pairs each setWindowDimmed with
                // exactly one resetWindowDimmed from the dismiss listener.
                if (!mConfirmDialog.isShowing()) {
                    mConfirmDialog.show();
                    setWindowDimmed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mReceiver is set only in initViews, so the check skips unregistering when no receiver
        // was registered.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
    }

    /**
     * 监听关闭充值界面广播
     */
    public class CloseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the same action as TopupFragment, so one broadcast finishes both screens of the
            // top-up flow.
            if (intent != null && intent.getAction().equals(TopupFragment.CLOSE_TOPUP_ACTIVITIES)) {
                finish();
            }
        }
    }
}
