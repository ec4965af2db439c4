/*
 * Lists the devices bound to the logged-in account and lets the user rename or remove one.
 * loadData sends one of two web-service requests, chosen by requestType: 0 fetches up to 100 bound
 * devices from offset 0, and 1 removes the device held in deviceId. The response handler then
 * either renders the list through loadDataToView or, after a successful removal, asks for the list
 * again. Tapping a row stores that row's ids in the fields, pushes the row into DataManager and
 * shows a shared popup whose two choices open the rename screen or start a removal. Removing the
 * device this app runs on also wipes the local account and returns to the login screen.
 */
package com.evderio.vip.android.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synetec.evderio.webservice.PushMessage;
import com.evderio.vip.android.ActionBarFragment;
import com.evderio.vip.android.OnHttpRequestListener;
import com.evderio.vip.android.OnHttpResponseListener;
import com.evderio.vip.android.R;
import com.evderio.vip.android.activity.LoginActivity;
import com.evderio.vip.android.beans.DataGrid;
import com.evderio.vip.android.beans.User;
import com.evderio.vip.android.beans.UserBindDevice;
import com.evderio.vip.android.db.UserService;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.JSONUtils;
import com.evderio.vip.utils.PopupWindowFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jalvovel.android.orm.Condition;

//同一账户的设备管理
public class SettingsDeviceFragment extends ActionBarFragment{

    /**
     * Server-side id of the last tapped row, passed to removeBindDevice; it is overwritten on
     * every row tap.
     */
    private Long deviceId;
    /**
     * Device identifier string of the last tapped row, compared with DataManager's device id after
     * a removal to tell whether this very device was removed.
     */
    private String deviceStringId;
    /**
     * Chooses the request loadData sends: 0 lists devices and 1 removes deviceId. The request step
     * copies it into message.what so the response step knows which reply it is reading.
     */
    private int requestType;
    /**
     * Built on the first row tap and reused for every later tap.
     */
    private PopupWindow mListDialog;

    @Override
    public boolean showActionBarRightItem() {
        return false;
    }

    @Override
    public View onAppendView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_settings_device, null, false);
    }

    @Override
    public void initViews(View contentView) {
        super.initViews(contentView);
        setTitle("设备安全");
    }

    /**
     * The request listener fills a Message and hands it to the given handler, and the response
     * listener reads that same Message back; the two agree only through message.what and
     * message.obj.
     */
    private void loadData() {
        runOnUiThread(new OnHttpRequestListener(){
            @Override
            public void onHttpRequest(Handler handler) {
                Message message = handler.obtainMessage();
                try {
                    // Any other requestType leaves message.obj null, and the response check then
                    // drops the message.
                    switch (requestType){
                        case 0:
                            //设备列表
                            message.obj = getWebServiceAuthorization().getBindDevices("7009c4cd1a6e4ef88b8235b003ab11b6", userid, 0, 100);
                            break;
                        case 1:
                            //删除绑定设备
                            message.obj = getWebServiceAuthorization().removeBindDevice("7009c4cd1a6e4ef88b8235b003ab11b6", deviceId, userid);
                            break;
                    }
                    // Set only after the call returns, so a thrown exception leaves what at -1
                    // with the exception as obj, which matches neither response branch.
                    message.what = requestType;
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
                    if(msg.what == 0){
                        // The reply's data part is serialised back to JSON and read as a DataGrid.
                        DataGrid dg = JSONUtils.toBean(JSONUtils.toJson(getMessage(msg.obj.toString()).getData()), DataGrid.class);
                        loadDataToView(dg);
                    }else if(msg.what == 1){
                        com.evderio.vip.utils.Message message = getMessage(msg.obj.toString());
                        if(responseSuccess(message)){
                            //需要先判断一下删除的是不是自己，如果是自己则退出登录并跳到登录界面
                            if(deviceStringId.equals(DataManager.getInstance().getDeviceID())){

                                //清空用户账号数据
                                UserService.getInstance(getContext()).delete(new Condition(User.class).eq("id", userid));

                                // DataManager is cleared before the forced-exit message is pushed,
                                // so the pushed message is not lost to the clear.
                                DataManager.getInstance().clear();
                                Map<String, String> data = new HashMap<>();
                                PushMessage pm = new PushMessage();
                                pm.setEvent(PushMessage.Event.USER_FORCED_EXIT);
                                data.put("content", "您的设备已从登录验证列表中删除，如果需要再次登录则需要重新验证！");

                                pm.setData(data);
                                DataManager.getInstance().push(PushMessage.class.getName(), pm);
                                Intent intent = new Intent();
                                intent.setClassName(getActivity(), LoginActivity.class.getName());
                                intent.putExtra("logout_info", 2);
                                intent.putExtra("USER_NAME", "");
                                // FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing
                                // LoginActivity instance instead of stacking a new one on top.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                            // Runs after every successful removal, including the self case, so the
                            // list request is sent again; resetting to 0 keeps that request from
                            // being another removal.
                            requestType = 0;
                            loadData();
                        }else{
                            alert(message.getError());
                        }
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the bind_devices container from the grid rows, and a null grid or null or empty
     * rows leave the old views untouched. Each row becomes an inflated item view, with a 1-pixel
     * colorDevider2 line between rows only, so 3 rows give 5 children: item, line, item, line,
     * item.
     */
    private void loadDataToView(DataGrid dg) {
        if(dg != null){
            List<Map<String, Object>> data = dg.getRows();
            if(data != null && data.size() > 0){
                LinearLayout devicesView = (LinearLayout) getContentView().findViewById(R.id.bind_devices);
                devicesView.removeAllViews();
                int bgcolor = getResources().getColor(R.color.colorDevider2);
                for(int i=0;i<data.size();i++){
                    final UserBindDevice ubd = JSONUtils.toBean(JSONUtils.toJson(data.get(i)), UserBindDevice.class);
                    View view = getLayoutInflater().inflate(R.layout.fragment_mine_settings_device_item, null, false);
                    TextView deviceAliasName = (TextView) view.findViewById(R.id.device_alias_name);
                    String deviceName;
                    // The title uses the alias, falling back to the device name, and stays as
                    // inflated when both are null.
                    if(ubd.getDeviceAliasName() == null){
                        deviceName = ubd.getDeviceName();
                    }else{
                        deviceName = ubd.getDeviceAliasName();
                    }
                    if(deviceName != null){
                        deviceAliasName.setText(deviceName);
                    }
                    if(ubd.getDeviceName() != null){
                        TextView deviceNameView = (TextView) view.findViewById(R.id.device_name);
                        deviceNameView.setText(ubd.getDeviceName());
                    }
                    // The "this device" marker is shown only when the row's device id equals
                    // DataManager's device id.
                    if(DataManager.getInstance().getDeviceID().equals(ubd.getDeviceId())){
                        view.findViewById(R.id.device_is_self).setVisibility(View.VISIBLE);
                    }
                    devicesView.addView(view);
                    if(i != data.size() - 1){
                        View line = new View(getContext());
                        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        line.setBackgroundColor(bgcolor);
                        devicesView.addView(line);
                    }
                    // Copied into a final local so the click listener shows this row's title and
                    // not a later one.
                    final String displayName = deviceName;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Pushing the row under UserBindDevice's class name is what lets the
                            // rename screen read the tapped device.
                            deviceId = ubd.getId();
                            deviceStringId = ubd.getDeviceId();
                            DataManager.getInstance().push(UserBindDevice.class.getName(), ubd);

                            // Built once, so its title and dismiss listener are set only here.
                            if(mListDialog == null){
                                mListDialog = PopupWindowFactory.createNormal(getContext(), new String[]{"重命名设备", "删除设备"}, new PopupWindowFactory.OnItemClickListener(){

                                    @Override
                                    public void onItemClick(View v, int index) {
                                        // The popup and its listener are built once; requests go by
                                        // the fields deviceId and deviceStringId set on each tap.
                                        if(index == 0){
                                            //重命名设备
                                            startIntent(new SettingsDeviceRenameFragment());
                                        }else if(index == 1){
                                            //删除设备
                                            requestType = 1;
                                            loadData();
                                        }
                                    }
                                });
                                ((TextView) mListDialog.getContentView().findViewById(R.id.title)).setText("已选择设备");
                                // Undoes the dimming from setWindowDimmed however the popup
                                // closes.
                                mListDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        resetWindowDimmed();
                                    }
                                });
                            }
                            // The message line is refreshed on every tap so the reused popup names
                            // the row just tapped.
                            TextView messageView = (TextView) mListDialog.getContentView().findViewById(R.id.message);
                            messageView.setText(displayName);
                            messageView.setVisibility(View.VISIBLE);
                            mListDialog.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                            setWindowDimmed();
                        }
                    });
                }
            }
        }
    }

    /**
     * Reloads the list on every resume, so it refreshes after returning from the rename screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Without this reset, a failed removal would leave requestType at 1 and the next resume
        // would send another removal.
        requestType = 0;
        loadData();
    }
}
