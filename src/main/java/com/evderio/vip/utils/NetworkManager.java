/*
 * Tracks whether the device has network connectivity and tells one registered listener when that
 * changes. A shared instance from getInstance is expected to have init called with a Context: init
 * looks up the ConnectivityManager, registers an inner receiver for connectivity broadcasts, and
 * seeds the connected flag from the active network. After that, each broadcast rewrites the flag,
 * shows a toast when the connection is lost, and calls the static listener, so isNetworkConnected
 * returns the state from the latest broadcast.
 */
package com.evderio.vip.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * 网络状态广播监听
 */

public final class NetworkManager {
    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static NetworkManager mNetworkManager;
    private static ConnectivityManager mConnectivityManager;
    private static OnNetworkListener mOnNetworkListener;
    private boolean networkConnected;

    /*
    在Application中初始化，NetworkReceiver与整个app共存亡
     */
    public void init(Context context) {
        //获取ConnectivityManager
        mConnectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        //注册BroadcastReceiver
        context.registerReceiver(new NetworkReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        // No active network (null) counts as disconnected, so the flag stays false until a
        // broadcast reports otherwise.
        networkConnected = networkInfo != null && networkInfo.isConnected();
    }

    public static NetworkManager getInstance() {
        if (mNetworkManager == null) {
            mNetworkManager = new NetworkManager();
        }
        return mNetworkManager;
    }

    public boolean isNetworkConnected() {
        return networkConnected;
    }

    /*
    设置通知监听，一旦网络有变化，会触发监听者
     */
    public void setOnNetworkListener(OnNetworkListener onNetworkListener){
        mOnNetworkListener = onNetworkListener;
    }

    /**
     * Being an inner class, the receiver writes the flag of the instance whose init registered it;
     * every call to init registers one more receiver.
     */
    private class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // 断网情况
                boolean noConnect = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,
                        false);
                // The flag follows only the no-connectivity extra, and a missing extra defaults to
                // false, so the device is then taken as connected.
                networkConnected = !noConnect;
                /*
                断网一定提示
                联网时不提示
                 */
                if (!networkConnected) {
                    Toast.makeText(context, "网络不可用，请检查网络连接！", Toast.LENGTH_LONG).show();
                }

                // Only the listener set last through setOnNetworkListener is notified, and exactly
                // one of its two methods runs per broadcast.
                if(mOnNetworkListener!=null){
                    if(!networkConnected){
                        //通知断网
                        mOnNetworkListener.onNetworkDisConnected();
                    } else {
                        //通知联网
                        mOnNetworkListener.onNetworkConnected();
                    }
                }
            }
        }
    }

    public interface OnNetworkListener{
        void onNetworkDisConnected();
        void onNetworkConnected();
    }
}
