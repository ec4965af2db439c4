/*
 * Runs a request callback on a new thread and hands its messages to a response callback through a
 * Handler. The worker posts to the Handler, and dispatchMessage forwards each message to the
 * response listener. The one exception is a what -2 message while a toast text is set: then it
 * shows that text instead. When the request callback throws, the worker sends -2 and then picks a
 * text from the exception message.
 */
package org.jalvovel.android.bkloader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 线程执行的工具类
 *
 */
public final class ThreadUtils {
    /**
     * This is static, so the toast text is shared by every doWork call and keeps its last value
     * between calls.
     */
    private static String responseString;

    /**
     * 开启线程执行相应的请求工作，并将常见的网络错误转换为提示信息
     */
    public static void doWork(final Context context, final OnRequestListener requestListener, final OnResponseListener responseListener) {
        // The no-argument Handler binds to the calling thread's Looper, so doWork must be called
        // on a thread that has one, such as the main thread.
        final Handler handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (responseString != null && msg.what == -2) {
                    Toast.makeText(context, responseString, Toast.LENGTH_SHORT).show();
                } else {
                    if (responseListener != null) {
                        responseListener.onHttpResponse(msg);
                    }
                }
            }
        };
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (requestListener != null) {
                    try {
                        requestListener.onHttpRequest(handler);
                    } catch (Exception e) {
                        //请求出错时弹出对应的错误提示信息
                        handler.sendEmptyMessage(-2);
                        String errorMessage = e.getMessage();
                        // The exception message is matched by substring. For example, a message
                        // containing "java.net.UnknownHostException" selects the third text, and a
                        // message matching none of the checks is rethrown, ending the worker
                        // thread with that exception.
                        if (e != null && errorMessage != null) {
                            if (errorMessage.contains("java.net.SocketTimeoutException")) {
                                responseString = "连接超时，请稍后再试！";
                            } else if (errorMessage.contains("java.net.SocketException")
                                    || errorMessage.contains("java.net.ConnectException")
                                    || errorMessage.contains("java.net.NoRouteToHostException")) {
                                responseString = "无法连接到服务器，请检查网络连接！";
                            } else if (errorMessage.contains("java.net.UnknownHostException")) {
                                responseString = "网络连接错误，请重试！";
                            } else if (errorMessage.contains("HessianProxy") || errorMessage.contains("javax.net.ssl.SSLHandshakeException")) {
                                responseString = "网络繁忙，请稍后再试！";
                            } else {
                                throw e;
                            }
                        }
                    }
                }
            }
        }).start();
    }

    public interface OnRequestListener {
        void onHttpRequest(Handler handler);
    }

    public interface OnResponseListener {
        void onHttpResponse(Message msg);
    }
}
