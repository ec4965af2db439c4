/*
 * Lets the user set a new alias for the device picked on the device list. initViews reads that
 * device from DataManager under UserBindDevice's class name, so the list screen must push it
 * first. It then fills the edit box with the current alias, or shows the device name as a hint
 * when no alias exists. A text watcher keeps name in step with the box, and the action bar's "完成"
 * item calls loadData, which sends setDeviceAlias and, on success, shows a toast and closes the
 * screen.
 */
package com.evderio.vip.android.ui.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.UserBindDevice;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.widget.MyActionBar;

//设备的重命名
public class SettingsDeviceRenameFragment extends ActionBarFragment{

    private UserBindDevice device;
    private EditText mEditTextView;
    /**
     * Name shown for the device, the alias or else the device name; loadData compares the new name
     * against it to skip unchanged renames.
     */
    protected String deviceAliasName;
    /**
     * Latest text in the box; it stays null until the user edits, so pressing done without typing
     * sends nothing.
     */
    private String name;

    @Override
    public String actionBarRightItemTitle() {
        return "完成";
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_settings_device_rename, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        setTitle("重命名设备");
        device = (UserBindDevice) DataManager.getInstance().get(UserBindDevice.class.getName());
        deviceAliasName = device.getDeviceAliasName() == null ? device.getDeviceName() : device.getDeviceAliasName();
        mEditTextView = (EditText) contentView.findViewById(R.id.device_rename);
        if(device.getDeviceAliasName() == null){
            mEditTextView.setHint(device.getDeviceName());
        }else{
            mEditTextView.setText(device.getDeviceAliasName());
            // Puts the cursor at the end of the prefilled alias.
            mEditTextView.setSelection(mEditTextView.getText().length());
        }
        TextView textView = (TextView) contentView.findViewById(R.id.device_name);
        textView.setText(device.getDeviceName());
        mEditTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                name = s.toString();
            }
        });
        getMyActionBar().setOnRightItemClickListener(new MyActionBar.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                loadData();
            }
        });
    }

    private void loadData() {
        // Example: with the alias "Phone", typing "Phone" or clearing the box sends no request and
        // gives no feedback; typing "Phone2" sends it.
        if(name != null && name.length() != 0 && ! name.equals(deviceAliasName)){
            runOnUiThread(new OnHttpRequestListener(){
                @Override
                public void onHttpRequest(Handler handler) {
                    Message message = handler.obtainMessage();
                    try {
                        //设置设备别名
                        message.obj = getWebServiceAuthorization().setDeviceAlias("7009c4cd1a6e4ef88b8235b003ab11b6", device.getId(), userid, name);
                        // The response handles only what 1, so an exception, marked -1, produces
                        // no message to the user.
                        message.what = 1;
                    }catch (Exception e){
                        message.what = -1;
                        message.obj = e;
                    }
                    handler.sendMessage(message);
                }
            }, new OnHttpResponseListener(){
                @Override
                public void onHttpResponse(Message msg) {
                    if(msg != null && msg.obj != null){
                        if(msg.what == 1){
                            com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                            if(responseSuccess(message)){
                                Toast.makeText(getContext(), "修改完成。", Toast.LENGTH_SHORT).show();
                                finish();
                            }else{
                                alert(message.getError());
                            }
                        }
                    }
                }
            });
        }
    }
}
