/*
 * Collects a new shipping address and sends it to the server. The area is chosen on
 * AddressChooseFragment, which writes its result straight into the static mAddressArea field. The
 * right action-bar item runs save: it checks the fields, copies them into the static mUserAddress,
 * and then calls loadData to send the request. The screen closes only when the server accepts the
 * address.
 */
package com.evderio.vip.android.ui.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.UserAddress;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.widget.MyActionBar;

public class AddressAddFragment extends ActionBarFragment implements View.OnClickListener {

    /**
     * This one static object is reused by every instance and never replaced. So a province, city
     * or county from an earlier save stays in it when a later area string has fewer parts.
     */
    protected static UserAddress mUserAddress = new UserAddress();
    private EditText nameView;
    private EditText mobileView;
    /**
     * Static so the area chooser can set the chosen area text on it directly.
     */
    protected static TextView mAddressArea;
    private EditText addressView;
    private EditText postCodeView;


    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        setTitle("添加新地址");
        return inflater.inflate(R.layout.fragment_address_add, null, false);
    }

    @Override
    public String actionBarRightItemTitle() {
        return "保存";
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        mAddressArea = (TextView) contentView.findViewById(R.id.address_area);
        contentView.findViewById(R.id.choose_address).setOnClickListener(this);
        nameView = (EditText) contentView.findViewById(R.id.address_add_name);
        mobileView = (EditText) contentView.findViewById(R.id.address_add_mobile);
        addressView = (EditText) contentView.findViewById(R.id.address_add_addr);
        postCodeView = (EditText) contentView.findViewById(R.id.address_add_postcode);

        // Tapping the right action-bar item runs the checks and the save.
        getMyActionBar().setOnRightItemClickListener(new MyActionBar.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                save();
            }
        });
    }

    private void loadData() {
        runOnUiThread(new OnHttpRequestListener() {
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                try {
                    message.what = 1;
                    message.obj = getWebServiceAuthorization().addUserAddress("YOUR_APP_KEY", userid, JSONUtils.toJson(mUserAddress));
                } catch (Exception e) {
                    message.what = -1;
                    message.obj = e;
                }
                handler.sendMessage(message);
            }
        }, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                // Only an accepted reply closes the screen; a refused or failed save leaves it
                // open with no message.
                if (msg.what != -1) {
                    switch (msg.what) {
                        case 1:
                            com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                            if (responseSuccess(message)) {
                                finish();
                            }
                            break;
                    }
                }
            }
        });
    }

    private void save() {
        // Only an empty name is refused here; a name of any nonzero length passes.
        if (nameView.getText() == null || nameView.getText().length() < 1) {
            alert("收件人姓名：2-15个字符限制");
            return;
        }
        // A phone number shorter than 6 characters stops the save with an alert.
        if (mobileView.getText() == null || mobileView.getText().length() < 6) {
            alert("请输入正确的联系电话，至少要6个字！");
            return;
        }

        if (mAddressArea.getText() == null || mAddressArea.getText().length() < 1) {
            alert("请选中所在地区！");
            return;
        }

        if (addressView.getText() == null || addressView.getText().length() < 1) {
            alert("收件人地址最少5个字，最多不能超过60个字");
            return;
        }

        // A postcode shorter than 6 characters is replaced by "000000" rather than refused.
        if (postCodeView.getText() == null || postCodeView.getText().length() < 6) {
            mUserAddress.setPostcode("000000");
        } else {
            mUserAddress.setPostcode(postCodeView.getText().toString());
        }
        mUserAddress.setMobile(mobileView.getText().toString());
        mUserAddress.setReceiver(nameView.getText().toString());
        // The area text is split on runs of whitespace. For example, "P A B X" sets province P,
        // city A and county B, and X is put in front of the typed street address.
        String[] areaParts = mAddressArea.getText().toString().split("\\s+");
        // A first part equal to this literal is not stored as the province, so any earlier
        // province stays.
        if (areaParts.length >= 1 && !areaParts[0].equals("其他地区")) {
            mUserAddress.setProvince(areaParts[0]);
        }
        if (areaParts.length >= 2) {
            mUserAddress.setCity(areaParts[1]);
        }
        if (areaParts.length >= 3) {
            mUserAddress.setCounty(areaParts[2]);
        }
        mUserAddress.setAddress(areaParts.length >= 4 ? areaParts[3] : null);

        // The fourth area part, if there is one, comes before the typed address with no separator;
        // otherwise the typed address stands alone.
        mUserAddress.setAddress((mUserAddress.getAddress() == null ? "" : mUserAddress.getAddress()) + addressView.getText().toString());
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_address:
                // Opens the area chooser, which fills mAddressArea when a choice is finished.
                startIntent(new AddressChooseFragment());
                break;
        }
    }
}
