/*
 * Receives callbacks from the XG push library and turns app event payloads into local actions.
 * Both displayed notifications and pass-through text messages with custom content are parsed into
 * a PushMessage and sent to handlePushMessage. That method relaunches LoginActivity for
 * forced-exit and disable events, and for asset events it bumps an unread counter in a cache file
 * and stores the message in the local database. The tag, click, register and unregister callbacks
 * only log or toast their results.
 */
package com.evderio.vip.android.recevier;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.synetec.evderio.webservice.PushMessage;
import com.synetec.evderio.webservice.PushMessage.Event;
import com.evderio.vip.android.activity.LoginActivity;
import com.evderio.vip.android.beans.Messaging;
import com.evderio.vip.android.beans.MyPushMessage;
import com.evderio.vip.android.db.MessageService;
import com.evderio.vip.utils.DataManager;
import com.evderio.vip.utils.FileUtils;
import com.evderio.vip.utils.Installation;
import com.evderio.vip.utils.JSONUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送服务(信鸽)
 */
public class MessageReceiver extends XGPushBaseReceiver {

    public static final String TAG = MessageReceiver.class.getSimpleName();

    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult showedResult) {
        //客户端上弹出通知并展示之后触发的回调
        String customContent = showedResult.getCustomContent();
        // Only notifications with custom content are handled as app events. A payload that parses
        // to null or names no event is dropped in handlePushMessage.
        if(customContent!=null ){
            PushMessage pm = JSONUtils.toBean(customContent, PushMessage.class);
            handlePushMessage(context, pm);
        }
    }

    /**
     * Every message with an event name is first handed to DataManager, keyed by the PushMessage
     * class name, before the event-specific branches run.
     */
    private void handlePushMessage(Context context, PushMessage pm) {
        if (pm == null || pm.getEventName() == null) {
            return;
        }
        DataManager.getInstance().push(PushMessage.class.getName(), pm);
        if (pm.getEventName().equals(Event.USER_FORCED_EXIT.name()) || pm.getEventName().equals(Event.USER_DISABLE.name())) {
            //强制退出、禁用
            if (pm.getEventName().equals(Event.USER_FORCED_EXIT.name())) {
                //强制退出应该判断deviceNo
                String deviceId = String.valueOf(((Map) pm.getData()).get("extra"));
                String thisDeviceId = Installation.getDeviceId();
                // A forced exit is skipped on the device whose id matches the message's extra
                // value, and every other device is sent to login.
                if (deviceId.equals(thisDeviceId)) {
                    Log.i(TAG, "This is mine, device id =" + Installation.getDeviceId());
                    return;
                }
            }

            try {
                Intent intent = new Intent();
                intent.setClassName(context, LoginActivity.class.getName());
                // NEW_TASK is needed because a receiver context is not an activity. CLEAR_TOP
                // removes any activities above an existing LoginActivity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The logout code tells LoginActivity why the user was signed out: 1 means
                // disabled and 2 means forced exit.
                if (pm.getEventName().equals(Event.USER_DISABLE.name())) {
                    intent.putExtra("logout_info", 1);
                } else if (pm.getEventName().equals(Event.USER_FORCED_EXIT.name())) {
                    intent.putExtra("logout_info", 2);
                }

                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (pm.getEventName().equals(Event.TOPUP.name())
                || pm.getEventName().equals(Event.TRANSFER_OUT.name())
                || pm.getEventName().equals(Event.TRANSFER_IN.name())
                || pm.getEventName().equals(Event.PAYMENT_SPCOIN.name())
                || pm.getEventName().equals(Event.PAYMENT_YJCOIN.name())
                || pm.getEventName().equals(Event.PAYMENT_GOLDCOIN.name())
                || pm.getEventName().equals(Event.WITHDRAWAL.name())) {
            // 充值、转出、转进、SP币支付、金币支付、提现
            Messaging messaging = (Messaging) FileUtils.getInstance().getObjectFromCacheFile("PUSH_MSG_MY_ASSET_FILE_NAME.dat");
            // The asset unread count lives in a cache file. A missing file starts the count at 1,
            // otherwise the stored count is incremented, so a stored 3 becomes 4, and the new
            // count is saved back.
            if (messaging == null) {
                messaging = new Messaging(1);
            } else {
                messaging.setCount(messaging.getCount() + 1);
            }
            FileUtils.getInstance().saveObjectToCacheFile("PUSH_MSG_MY_ASSET_FILE_NAME.dat", messaging);
            // The copy adds the time of receipt. An insert failure is only printed, and by then
            // the counter has already been saved.
            MessageService messageService = MessageService.getInstance(context);
            MyPushMessage mpm = new MyPushMessage();
            mpm.setClassName(pm.getClassName());
            mpm.setData(pm.getData());
            mpm.setEvent(pm.getEvent());
            mpm.setEventName(pm.getEventName());
            mpm.setEventType(pm.getEventType());
            mpm.setRecdate(new Date());
            try {
                messageService.insert(mpm);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // 设置标签
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        // The outcome is only logged, and nothing is logged when the context is null.
        String text = "";
        if (context == null) {
            return;
        }
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d("TPush", text);
    }

    // 删除标签
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        // As with setting a tag, a null context returns before anything is logged.
        String text = "";
        if (context == null) {
            return;
        }
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d("TPush", text);
    }

    // 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被打开
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        // For action types other than clicked or deleted, text stays empty.
        String text = "";
        if (context == null || message == null) {
            return;
        }
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            // 通知在通知栏被点击
            text = "通知被打开 :" + message;
        } else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }
        // A toast is shown for every click result that gets past the null checks, whatever its
        // action type.
        Toast.makeText(context, "广播接收到通知被点击:"+message.toString(),Toast.LENGTH_SHORT).show();

        // 获取自定义key-vaule
        String customContent = message.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            try {
                // The "key" entry is only logged, and malformed JSON is caught and printed.
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d("TPush", "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d("TPush", text);
    }

    // 反注册回调
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        // The unregister outcome is only logged, and a null context skips the log.
        String text = "";
        if (context == null) {
            return;
        }
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d("TPush", text);
    }

    // 注册回调
    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {
        // Registration success or failure is only logged, and a null context or result returns
        // first.
        String text = "";
		 if (context == null || message ==null) {
            return;
        }
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = message + "注册成功";
            // 在这里拿token
            String token = message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d("TPush", text);
    }

    // 消息透传回调
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String text = "收到消息:" + message.toString();
        // 获取自定义key-vaule
        String customContent = message.getCustomContent();
        // Unlike the displayed-notification path, an empty custom content is also skipped here.
        if (customContent != null && customContent.length() != 0) {
            PushMessage pm = JSONUtils.toBean(customContent, PushMessage.class);
            handlePushMessage(context, pm);
        }
    }
}
