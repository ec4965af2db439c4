/*
 * requestType and tradeAccountId are shared between the row click handler and loadData. A list
 * request (0) fetches all trade accounts for userid and fills the list, and a default request (1)
 * marks the tapped card as the default. After a default request the screen finishes if it was
 * opened through DataManager.toIntent; otherwise it sets requestType back to 0 and reloads so the
 * new mark shows. The reply handler branches on the message's what, which carries the request type
 * the worker saw.
 */
package com.evderio.vip.android.ui.mine.wallet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.utils.Common;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.widget.MyActionBar;

import java.util.List;
import java.util.Map;

/**
 * 银行卡：列出用户的银行卡，点选一张设为默认（提现和金豆出售返回时读取默认卡），右上角添加银行卡。
 */
public class BankCardFragment extends ActionBarFragment {

    private ListView mListView;

    /**
     * The screen that opened this one through DataManager.toIntent; a card picked for it closes
     * this screen.
     */
    private Object from;

    // 0: 银行卡列表; 1: 设为默认
    private int requestType;

    /**
     * Id of the tapped card, taken from the row map's "id" entry and sent with the default
     * request.
     */
    private long tradeAccountId;

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle("银行卡");
        return inflater.inflate(R.layout.fragment_bankcard, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        // Read once when the views are built; a non-null value makes choosing a card close this
        // screen.
        from = DataManager.getInstance().fromIntent();
        mListView = (ListView) contentView.findViewById(R.id.bankcard_listview);
        mListView.setEmptyView(contentView.findViewById(R.id.no_data));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row maps are the server's trade account maps, so the id comes from the same
                // data that filled the row.
                tradeAccountId = Common.toLong(((Map<String, Object>) parent.getItemAtPosition(position)).get("id"));
                requestType = 1;
                loadData();
            }
        });
        getMyActionBar().setOnRightItemClickListener(new MyActionBar.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                startIntent(new BankCardAddFragment());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A card added on BankCardAddFragment shows up in the reloaded list.
        DataManager.getInstance().remove(BankCardAddFragment.BANK_CARD_DATA);
        // Reset because an earlier default request may have left it at 1.
        requestType = 0;
        loadData();
    }

    private void loadData() {
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                // what is set to the request type before the call so the reply can be told apart;
                // a thrown exception overwrites it with -1.
                message.what = requestType;
                try {
                    if (requestType == 0) {
                        message.obj = getWebServiceWallet().getAllTradeAccounts("YOUR_APP_KEY", userid);
                    } else {
                        message.obj = getWebServiceWallet().defaultTradeAccount("YOUR_APP_KEY", userid, tradeAccountId);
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
                if (msg.what == -1) {
                    catchException(msg.obj);
                    return;
                }
                com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                // State -1 goes to doForbidden; any other state is handled as a success for the
                // request type held in what.
                if (message.getState() == -1) {
                    doForbidden(message.getError());
                } else if (msg.what == 0) {
                    setDatas((List<Map<String, Object>>) message.getData());
                } else if (from != null) {
                    finish();
                } else {
                    requestType = 0;
                    loadData();
                }
            }
        });
    }

    private void setDatas(List<Map<String, Object>> datas) {
        for (Map<String, Object> data : datas) {
            String account = getString(data, "account");
            // Keeps the last four characters, or the whole of a shorter number: "1234567890" shows
            // "尾号(7890)" and "123" shows "尾号(123)".
            data.put("tail", String.format("尾号(%s)", account.substring(Math.max(0, account.length() - 4))));
            // The mark reads "default" only when the row's defaulted value converts to 1.
            data.put("mark", Common.toInteger(data.get("defaulted")) == 1 ? "默认" : "");
        }
        // Binds bankName and the two keys derived above; a new adapter is built on every list
        // reply.
        mListView.setAdapter(new SimpleAdapter(getContext(), datas, R.layout.bankcard_listview_item,
                new String[]{"bankName", "tail", "mark"}, new int[]{R.id.bank_name, R.id.bankcard_account, R.id.bankcard_default}));
    }
}
