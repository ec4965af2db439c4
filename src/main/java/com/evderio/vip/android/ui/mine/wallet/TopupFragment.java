/*
 * Collects a top-up quantity and the agent to pay, then opens the order confirmation screen.
 * initViews registers a close receiver on the host activity, wires the action bar's right item to
 * the top-up history, binds a range number keyboard to the quantity field and calls getData, which
 * fills the agent row with the last agent returned by the web service. onResume can overwrite that
 * row with an agent stored in DataManager. onClick checks both inputs before handing them to
 * TopupOrderFragment. onDestroy unregisters the receiver that initViews registered.
 */
package com.evderio.vip.android.ui.mine.wallet;

import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.keyboard.RangeNumberKayboard;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.widget.MyActionBar;
import com.evderio.vip.widget.MyEditText;

import java.util.Map;

public class TopupFragment extends ActionBarFragment implements View.OnClickListener {
    /**
     * TopupOrderFragment reads its data under these keys, and onResume reads the agent keys from
     * DataManager. TopupOrderFragment casts the quantity to Integer and the agent id to Long, so
     * values stored under them must keep those types.
     */
    public static final String TOPUP_QUANTITY = "QUANTITY";
    public static final String TOPUP_AGENT_ID = "AGENT_ID";
    public static final String TOPUP_AGENT_NAME = "AGENT_NAME";
    public static final String TOPUP_AGENT_MOBILE = "AGENT_MOBILE";
    /**
     * Action of the broadcast that finishes both this screen and TopupOrderFragment, since each
     * registers a CloseBroadcastReceiver for it.
     */
    public static final String CLOSE_TOPUP_ACTIVITIES = "com.evderio.vip.android.topup.close";
    private static final String TAG = TopupFragment.class.getSimpleName();

    private Button mButtonNext;
    private TextView mIdTextView, mAgentNameTextView, mAgentMobileTextView;
    private MyEditText mQuantityEditText;
    private View mContentView;
    private View mAgentOtherView;
    private CloseBroadcastReceiver mReceiver;
    private RangeNumberKayboard numberKayboard;
    /**
     * Parsed from the field on each click of the next button; it is 0 when the text is not an
     * integer.
     */
    private int quantity;

    @Override
    public String actionBarRightItemTitle() {
        return "记录";
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle(getString(R.string.mine_wallet_topup_title));
        return inflater.inflate(R.layout.fragment_mine_wallet_topup, null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // All three values are read before any text is set, so a value of another type makes its
        // String cast throw and leaves the whole row unchanged; the catch only prints the trace. A
        // non-empty id replaces whatever getData or the layout put in the row.
        try {
            String agentid = (String) DataManager.getInstance().get(TOPUP_AGENT_ID);
            String name = (String) DataManager.getInstance().get(TOPUP_AGENT_NAME);
            String mobile = (String) DataManager.getInstance().get(TOPUP_AGENT_MOBILE);
            if (agentid != null && agentid.length() > 0) {
                mIdTextView.setText(agentid);
                mAgentNameTextView.setText(name);
                mAgentMobileTextView.setText(mobile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initViews(View contentView) {
        // The receiver is registered on the activity rather than on the fragment, so onDestroy
        // must unregister it through getActivity.
        mReceiver = new CloseBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CLOSE_TOPUP_ACTIVITIES);
        getActivity().registerReceiver(mReceiver, intentFilter);
        this.getMyActionBar().setOnRightItemClickListener(new MyActionBar.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View view) {
                Intent intent = new Intent();
                intent.setClassName(getActivity(), SubActivity.class.getName());
                intent.putExtra("FRAGMENT_", new HistoryTopupFragment());
                startActivity(intent);
            }
        });
        mContentView = contentView;
        mAgentOtherView = contentView.findViewById(R.id.topup_agent_other);
        mAgentOtherView.setOnClickListener(this);
        mButtonNext = (Button) contentView.findViewById(R.id.button);
        mButtonNext.setOnClickListener(this);
        mIdTextView = (TextView) contentView.findViewById(R.id.agent_id);
        mAgentNameTextView = (TextView) contentView.findViewById(R.id.agent_name);
        mAgentMobileTextView = (TextView) contentView.findViewById(R.id.agent_mobile);
        mQuantityEditText = (MyEditText) contentView.findViewById(R.id.topup_quantity);
        // The system soft keyboard is suppressed so that input comes from the RangeNumberKayboard
        // bound below. That keyboard is limited to whole numbers from 1 to 50000, and onClick
        // separately rejects amounts below 50.
        hideSoftInputMethod(mQuantityEditText);
        numberKayboard = new RangeNumberKayboard(getActivity());
        numberKayboard.setMinValue(1F);
        numberKayboard.setMaxValue(50000F);
        numberKayboard.disableDot();
        numberKayboard.setEditText(mQuantityEditText);
        numberKayboard.callOnClick();

        contentView.findViewById(R.id.info_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getContext(), "充值范围50-50000。", Toast.LENGTH_LONG).show();
            }
        });
        // Runs after the text views are assigned, because its response writes into them.
        getData();
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.button:
                try {
                    // Empty or non-integer text leaves quantity at 0, so it fails the same check
                    // as a small number. For example, "abc" gives 0 and shakes, "49" shakes, and
                    // "50" passes.
                    quantity = Integer.parseInt(mQuantityEditText.getText().toString());
                } catch (Exception ex) {
                    quantity = 0;
                }
                if (quantity < 50) {
                    shake(mContentView.findViewById(R.id.topup_quantity_layout));
                    Toast.makeText(getContext(), "每次充值数量需要大于等于50个", Toast.LENGTH_SHORT).show();
                } else {
                    long agentid = 0;
                    try {
                        // The id comes from the text view, so the order can only go ahead once
                        // getData, onResume or the layout has put a number there. Otherwise the
                        // agent row shakes, and the break leaves the switch without starting
                        // anything.
                        agentid = Long.parseLong(mIdTextView.getText().toString());
                    } catch (Exception ex) {
                        shake(mContentView.findViewById(R.id.topup_agent_other));
                        Toast.makeText(getContext(), "请正确的选中充值商户！", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    intent.setClassName(getActivity(), SubActivity.class.getName());
                    // quantity and agentid autobox to Integer and Long, which match the casts in
                    // TopupOrderFragment.initViews.
                    intent.putExtra("FRAGMENT_", new TopupOrderFragment()
                            .putData(TOPUP_QUANTITY, quantity)
                            .putData(TOPUP_AGENT_ID, agentid));
                    startActivity(intent);
                }
                break;
            case R.id.topup_agent_other:
                // Opens TopupAgentFragment in a new SubActivity; when this screen resumes,
                // onResume reads any agent stored under the TOPUP_AGENT_ keys.
                intent.setClassName(getActivity(), SubActivity.class.getName());
                intent.putExtra("FRAGMENT_", new TopupAgentFragment());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 加载最近一次使用的充值商户
     */
    private void getData() {
        Log.i(TAG, "loaddata....");
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                // The raw service response travels to the response listener under code 1, and the
                // listener acts only on that code.
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = getWebServiceAgent().getLastAgent("YOUR_API_KEY", userid);
                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                if (msg.what == 1) {
                    com.evderio.vip.utils.Message message = JSONUtils.toBean(msg.obj.toString(),
                            com.evderio.vip.utils.Message.class);
                    // A null or empty data map leaves the agent row unchanged, so earlier values
                    // from onResume or the layout stay.
                    Map<String, Object> data = (Map<String, Object>) message.getData();
                    if (data != null && data.size() > 0) {
                        mIdTextView.setText(data.get("id") + "");
                        mAgentNameTextView.setText(data.get("name") + "");
                        mAgentMobileTextView.setText(data.get("mobile") + "");
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        numberKayboard.hide();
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
            // Only an intent carrying the close action finishes the hosting screen.
            if (intent != null && intent.getAction().equals(CLOSE_TOPUP_ACTIVITIES)) {
                finish();
            }
        }
    }
}
