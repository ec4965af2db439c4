/*
 * Searches recharge agents by name and lets the user pick one. A search starts from the Enter key
 * or the enter icon and asks the agent web service for matches. The returned list of maps is bound
 * to a ListView. Tapping a row copies its id, name and mobile into DataManager under AGENT_ID,
 * AGENT_NAME and AGENT_MOBILE, then closes the screen. The clear icon empties the box and brings
 * the enter icon back.
 */
package com.evderio.vip.android.ui.mine.wallet;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;

import java.util.List;
import java.util.Map;

/**
 * 查找充值代理商
 */
public class TopupAgentFragment extends ActionBarFragment implements View.OnClickListener {

	private static final String TAG = TopupAgentFragment.class.getSimpleName();

	private ListView mListView; // 代理商搜索结果列表

	private TextView mEditText;
	private View noDataView;
	private ImageView mClearView, mEnterView;

	@Override
	public boolean showActionBarRightItem() {
		return false;
	}

	@Override
	public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		setTitle(getString(R.string.mine_wallet_topup_agent_title));
		return inflater.inflate(R.layout.fragment_mine_wallet_topup_agent, null, false);
	}

	@Override
	public void initViews(View contentView) {
		mListView = (ListView) contentView.findViewById(R.id.topup_agent_listview);
		mEditText = (TextView) contentView.findViewById(R.id.search_view);
		mEditText.setHint("请输入商户名称");

		noDataView = contentView.findViewById(R.id.no_data);

		mClearView = (ImageView) contentView.findViewById(R.id.clear);
		mClearView.setOnClickListener(this);

		mEnterView = (ImageView) contentView.findViewById(R.id.enter);
		mEnterView.setOnClickListener(this);

		// Returns false so the text view still handles the key itself.
		mEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					getData();
				}

				return false;
			}
		});

	}


	private void getData() {
		// The icons switch to clear even when the box is empty and no request is sent.
		mClearView.setVisibility(View.VISIBLE);
		mEnterView.setVisibility(View.INVISIBLE);

		// Only non-empty text is searched.
		if (mEditText.getText().length() >= 1) {

			runOnUiThread(new OnHttpRequestListener() {
				@Override
				public void onHttpRequest(Handler handler) {
					Message message = handler.obtainMessage();
					// what 1 tags this reply, and the response side acts only on that tag.
					message.what = 1;
					message.obj = getWebServiceAgent().getAgentByName("APP_KEY_PLACEHOLDER", mEditText.getText().toString());
					handler.sendMessage(message);
				}
			}, new OnHttpResponseListener() {
				@Override
				public void onHttpResponse(Message msg) {
					if (msg.what == 1) {
						com.evderio.vip.utils.Message message = JSONUtils.toBean(msg.obj.toString(), com.evderio.vip.utils.Message.class);
						// The data is read as a list of maps, one per row, each holding id, name
						// and mobile keys.
						List<Map<String, Object>> datas = (List<Map<String, Object>>) message.getData();
						if (datas.size() <= 0) {
							noDataView.setVisibility(View.VISIBLE);
						} else {
							noDataView.setVisibility(View.GONE);
							setDatas(datas);
						}
					}
				}
			});
		}
	}

	private void setDatas(List<Map<String, Object>> data) {
		// Maps the id, name and mobile keys, in that order, onto the row's three text views.
		SimpleAdapter adapter = new SimpleAdapter(getContext(), data, R.layout.topup_agent_listview_item,
				new String[]{"id", "name", "mobile"}, new int[]{R.id.agent_id, R.id.agent_name, R.id.agent_mobile});
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Values are read back from the tapped row's text views, so they are the strings
				// the adapter displayed, not the raw map values.
				TextView mobileView = (TextView) view.findViewById(R.id.agent_mobile);
				TextView nameView = (TextView) view.findViewById(R.id.agent_name);
				TextView idView = (TextView) view.findViewById(R.id.agent_id);

				DataManager.getInstance().push("AGENT_ID", idView.getText().toString())
						.push("AGENT_NAME", nameView.getText().toString())
						.push("AGENT_MOBILE", mobileView.getText().toString());
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.enter:
				getData();
				break;
			case R.id.clear:
				// Clearing shows the enter icon again and hides the clear icon, so the next search
				// can start from a clean box.
				mEditText.setText("");
				mEnterView.setVisibility(View.VISIBLE);
				mClearView.setVisibility(View.INVISIBLE);
				break;
		}
	}
}
