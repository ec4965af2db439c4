/*
 * Runs a region picker with several levels: province, then C1, C2 and C3 entries from the local
 * AddressService. Each level is a new SubActivity holding a new instance of this fragment. The
 * tapping level passes the next list and title through the DataManager singleton, and each level's
 * name is kept there under its class key. When a tapped row has no deeper entries, the stored
 * names are joined into one area string. That string is put in DataManager and on
 * AddressAddFragment.mAddressArea, and a broadcast then closes every picker level. Each instance
 * registers its receiver in initViews and removes it in onDestroy.
 */
package com.evderio.vip.android.ui.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.SubActivity;
import com.evderio.vip.android.adapter.MyBaseAdapter;
import com.evderio.vip.android.adapter.viewholder.ViewHolder;
import com.evderio.vip.android.db.AddressService;
import com.evderio.vip.utils.DataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressChooseFragment extends ActionBarFragment {

    private static final String TAG = AddressChooseFragment.class.getSimpleName();
    /**
     * Public key under which the finished area string is left in DataManager for other screens.
     */
    public static final String ADDRESS_TAG = "--select-address-tag-";
    private static final String ADDRESS_TITLE_TAG = "-address-title-";

    private AddressService addressService;

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.simple_list, null, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to this level allows taps again, since the deeper screen that a tap opened
        // has closed.
        rowTapped = false;
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        // Every level registers its own receiver, so one close broadcast finishes all open levels
        // together.
        mReceiver = new CloseBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CLOSE_ADDRESS_ACTIVITIES);
        getActivity().registerReceiver(mReceiver, intentFilter);

        addressService = new AddressService(getContext());
        List<Map<String, Object>> datas = null;
        // Rows left in DataManager by the previous level are shown here (and taken out, so a later
        // first level doesn't show them again); with none, this is the first level and provinces
        // are loaded.
        if ((datas = (List<Map<String, Object>>) DataManager.getInstance().remove(TAG)) != null && datas.size() > 0) {
            setTitle((String) DataManager.getInstance().get(ADDRESS_TITLE_TAG));
        } else {
            datas = new ArrayList();
            List<AddressService.Province> provinces = addressService.getProvinces();
            for (AddressService.Province p : provinces) {
                Map<String, Object> data = new HashMap();
                data.put("code", p.getCode());
                data.put("name", p.getName());
                datas.add(data);
            }
            setTitle("所在地区");
        }

        ((ListView) contentView).setAdapter(new MyBaseAdapter(getContext(), datas) {
            @Override
            protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
                // Row views are reused: the holder is made once per inflated view and kept in its
                // tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.simple_list_item2, null, false);
                    convertView.setTag(new SimpleTextViewHolder(convertView));
                }
                return (SimpleTextViewHolder) convertView.getTag();
            }

            @Override
            protected void bindViewHolder(ViewHolder holder, final Map<String, Object> data) {
                if (holder != null) {
                    SimpleTextViewHolder viewHolder = (SimpleTextViewHolder) holder;
                    viewHolder.textView.setText(data.get("name").toString());
                    // The click listener is set again on every bind, so a reused row opens the
                    // data it now shows, not its old data.
                    viewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Blocks a second tap from opening a second screen before this level
                            // is left or closed.
                            if (!rowTapped) {
                                rowTapped = true;
                                clickAndFindData(data);
                            }
                        }
                    });
                }
            }

            class SimpleTextViewHolder extends ViewHolder {

                TextView textView;

                public SimpleTextViewHolder(View rootView) {
                    super(rootView);
                    textView = (TextView) rootView.findViewById(R.id.textView);
                }
            }
        });
    }

    /**
     * Set by the first row tap and cleared again in onResume.
     */
    private boolean rowTapped;

    private void clickAndFindData(Map<String, Object> clickData) {
        List<Map<String, Object>> datas = new ArrayList<>();
        // items carrying c2code are the last level
        if (clickData.get("c2code") == null) {
            // The codes a row carries show its level. A province row has only code and name, a C1
            // row adds pcode, a C2 row adds c1code, and a C3 row adds c2code.
            if (clickData.get("c1code") == null) {
                // 省
                if (clickData.get("pcode") == null) {
                    // Rows for the next level keep the parent codes (here pcode) so that a tap on
                    // them can query the level below.
                    List<AddressService.C1> c1s = addressService.getC1WithProvince(clickData.get("code").toString());
                    for (AddressService.C1 c : c1s) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("code", c.getCode());
                        data.put("name", c.getName());
                        data.put("pcode", c.getPcode());
                        datas.add(data);
                    }
                    // The tapped name is stored under its level's class name so the final area
                    // string can be built.
                    DataManager.getInstance().push(AddressService.Province.class.getName(), clickData.get("name"));
                } else {
                    // 市
                    List<AddressService.C2> c2s = addressService.getC2WithProvinceC1(clickData.get("pcode").toString(), clickData.get("code").toString());
                    for (AddressService.C2 c : c2s) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("code", c.getCode());
                        data.put("name", c.getName());
                        data.put("pcode", c.getPcode());
                        data.put("c1code", c.getC1code());
                        datas.add(data);
                    }
                    // Same as the province level, one level deeper: the C1 name goes under the C1
                    // key.
                    DataManager.getInstance().push(AddressService.C1.class.getName(), clickData.get("name"));
                }
            } else {
                // The C3 query needs all three parent codes: the province code, the C1 code and
                // this row's own code as the C2 code.
                List<AddressService.C3> c3s = addressService.getC3WithProvinceC1C2(clickData.get("pcode").toString(), clickData.get("c1code").toString(), clickData.get("code").toString());
                for (AddressService.C3 c : c3s) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("code", c.getCode());
                    data.put("name", c.getName());
                    data.put("pcode", c.getPcode());
                    data.put("c1code", c.getC1code());
                    data.put("c2code", c.getC2code());
                    datas.add(data);
                }
                DataManager.getInstance().push(AddressService.C2.class.getName(), clickData.get("name"));
            }
        }
        // An empty result, including any tap on a C3 row, ends the picker; otherwise a new level
        // opens.
        if (datas.size() > 0) {
            Intent intent = new Intent();
            intent.setClassName(getActivity(), SubActivity.class.getName());
            intent.putExtra("FRAGMENT_", new AddressChooseFragment());
            // startActivity only schedules the new screen, so the rows and title pushed right
            // after are in place before the new instance reads them in initViews.
            startActivity(intent);
            DataManager.getInstance().push(ADDRESS_TITLE_TAG, clickData.get("name"));
            DataManager.getInstance().push(TAG, datas);
        } else {
            StringBuilder sb = new StringBuilder();
            String p = (String) DataManager.getInstance().get(AddressService.Province.class.getName());
            String c1 = (String) DataManager.getInstance().get(AddressService.C1.class.getName());
            String c2 = (String) DataManager.getInstance().get(AddressService.C2.class.getName());
            // Missing names become empty strings but keep their spaces. For example, province P,
            // C1 A and C2 B give "P A B".
            sb.append(p == null ? "" : p).append(" ").append(c1 == null ? "" : c1).append(" ").append(c2 == null ? "" : c2);
            // A tapped C3 name is added at the end ("P A B Z"). A tapped C2 with no C3 rows
            // already stored its own name as c2, so it is not added twice.
            if (c2 != null && !c2.equals(clickData.get("name"))) {
                sb.append(" " + clickData.get("name"));
            }
            DataManager.getInstance().push(ADDRESS_TAG, sb.toString());
            // The chosen area is written straight onto the add-address screen's static field.
            AddressAddFragment.mAddressArea.setText(sb.toString());

            /// 发送广播关闭
            Intent closeIntent = new Intent();
            closeIntent.setAction(CLOSE_ADDRESS_ACTIVITIES);
            getActivity().sendBroadcast(closeIntent);
        }
    }

    private CloseBroadcastReceiver mReceiver;
    /**
     * Private action string, so only this class sends and listens for the close broadcast.
     */
    private static final String CLOSE_ADDRESS_ACTIVITIES = "com.evderio.vip.android.ui.mine.address.close";

    public class CloseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action so only the close broadcast finishes this level.
            if (intent != null && intent.getAction().equals(CLOSE_ADDRESS_ACTIVITIES)) {
                finish();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in initViews so a closed level no longer gets the
        // broadcast.
        getActivity().unregisterReceiver(mReceiver);
    }
}
