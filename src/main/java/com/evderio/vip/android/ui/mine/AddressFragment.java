/*
 * Lists the user's delivery addresses and lets each be picked, made the default or deleted. Every
 * server call goes through loadData, which picks the call from requestType and, for 1 and 2, uses
 * the addressId set by the row tapped. The list is fetched on every onResume, and again after a
 * default or delete reply that succeeds. Picking a row pushes the address to DataManager and
 * closes the page.
 */
package com.evderio.vip.android.ui.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.adapter.MyBaseAdapter;
import com.evderio.vip.android.adapter.viewholder.ViewHolder;
import com.evderio.vip.android.beans.UserAddress;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.widget.MyActionBar;

import java.util.List;
import java.util.Map;

/**
 * The user's delivery addresses: tapping one hands it back under UserAddress's class name and
 * closes; each row can be made the default or deleted; the right item adds a new one.
 */
public class AddressFragment extends ActionBarFragment {

    /**
     * 0 lists the addresses, 1 makes addressId the default, 2 deletes addressId.
     */
    private int requestType;
    /**
     * Id of the row whose default or delete control was last tapped; read when the request runs.
     */
    private Long addressId;

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle("收货地址");
        return inflater.inflate(R.layout.fragment_address, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        // Opens the add page; returning from it runs onResume, which reloads the list.
        getMyActionBar().setOnRightItemClickListener(new MyActionBar.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                startIntent(new AddressAddFragment());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every return, so an address just added shows up.
        requestType = 0;
        loadData();
    }

    /**
     * Same pattern as elsewhere: the reply or the thrown exception goes into a Message whose what
     * is requestType, or -1 on failure.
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
                            message.obj = getWebServiceAuthorization().getUserAddress("YOUR_APP_KEY", userid);
                            break;
                        case 1:
                            message.obj = getWebServiceAuthorization().defaultUserAddress("YOUR_APP_KEY", userid, addressId);
                            break;
                        case 2:
                            message.obj = getWebServiceAuthorization().deleteUserAddress("YOUR_APP_KEY", userid, addressId);
                            break;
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
                // A reply that does not parse ends here without any message to the user.
                if (message == null) return;
                if (message.getState() == -1) {
                    // An error state shows the server's error for every request type.
                    alert(message.getError());
                } else if (msg.what == 0) {
                    // The list reply's data is cast to a list of maps, one map per address.
                    showAddresses((List<Map<String, Object>>) message.getData());
                } else if (responseSuccess(message)) {
                    requestType = 0;
                    loadData();
                }
            }
        });
    }

    /**
     * A new adapter is set on every load; contentView is cast to ListView, so the layout's root
     * must be one.
     */
    private void showAddresses(List<Map<String, Object>> rows) {
        ((ListView) contentView).setAdapter(new MyBaseAdapter(getContext(), rows) {
            @Override
            protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
                // A recycled row keeps its holder in its tag, so lookups run only when a row view
                // is first inflated.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_address_item, null, false);
                    convertView.setTag(new AddressViewHolder(convertView));
                }
                return (AddressViewHolder) convertView.getTag();
            }

            @Override
            protected void bindViewHolder(ViewHolder holder, Map<String, Object> data) {
                AddressViewHolder viewHolder = (AddressViewHolder) holder;
                // Each map is turned into a UserAddress through JSON; it is final so the three
                // listeners act on this row's address.
                final UserAddress address = JSONUtils.toBean(JSONUtils.toJson(data), UserAddress.class);
                viewHolder.nameView.setText(address.getReceiver());
                viewHolder.mobileView.setText(address.getMobile());
                // The parts are joined with no separator between them.
                viewHolder.addrView.setText(address.getProvince() + address.getCity() + address.getCounty() + address.getAddress());
                // Only a defaulted value of exactly 1 counts as default; null or any other number
                // shows the set-default text.
                boolean isDefault = address.getDefaulted() != null && address.getDefaulted() == 1;
                viewHolder.defaultView.setText(isDefault ? "✔ 默认地址" : "设为默认");
                viewHolder.defaultView.setTextColor(isDefault ? 0xFFF05050 : 0xFF666666);
                viewHolder.defaultView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // addressId and requestType are both set before loadData, which reads them
                        // when the request runs.
                        addressId = address.getId();
                        requestType = 1;
                        loadData();
                    }
                });
                viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same order as for the default control, with request 2 for the delete.
                        addressId = address.getId();
                        requestType = 2;
                        loadData();
                    }
                });
                viewHolder.getRootView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order confirmation screen takes it out again in its onResume.
                        DataManager.getInstance().push(UserAddress.class.getName(), address);
                        finish();
                    }
                });
            }

            // Looks up the five views of a row once, when the row view is first inflated.
            class AddressViewHolder extends ViewHolder {
                TextView nameView, mobileView, addrView, defaultView, deleteView;

                AddressViewHolder(View rootView) {
                    super(rootView);
                    nameView = (TextView) rootView.findViewById(R.id.address_item_name);
                    mobileView = (TextView) rootView.findViewById(R.id.address_item_mobile);
                    addrView = (TextView) rootView.findViewById(R.id.address_item_addr);
                    defaultView = (TextView) rootView.findViewById(R.id.address_item_default);
                    deleteView = (TextView) rootView.findViewById(R.id.address_item_delete);
                }
            }
        });
    }
}
