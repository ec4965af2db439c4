/*
 * Downloads a URL to a local file on a background thread and reports to an OnFileLoadListener
 * through a Handler. init creates the one shared instance and getInstance returns it, or null
 * before init has run. loadFile gives ThreadUtils.doWork two callbacks. The worker side opens the
 * connection and posts what 0, then posts what 1 with the File or what -1 with an exception. The
 * response side maps 0, 1 and -1 to onLoadingStarted, onLoadingComplete and onLoadingFailed.
 */
package org.jalvovel.android.bkloader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileLoader {

    private static FileLoader mFileLoader;

    public static void init(Context context) {
        mFileLoader = new FileLoader(context);
    }

    private static final String TAG = FileLoader.class.getSimpleName();
    private Context mContext;

    private FileLoader(Context context) {
        this.mContext = context;
    }

    public static FileLoader getInstance() {
        return mFileLoader;
    }

    /**
     * Description: 简单加载文件方法 如用于下载文件它会自动在当前项目的cache文件夹创建一个新的文件
     *
     * @param url      要下载的地址
     * @param callback 下载的回调方法
     */
    public void loadFile(final String url, final OnFileLoadListener callback) {
        // The default target is the app cache directory plus a file name made of the current time
        // in milliseconds, with no extension.
        loadFile(url, mContext.getCacheDir() + File.separator + System.currentTimeMillis(), callback);
    }

    public void loadFile(final String url, final String dest, final OnFileLoadListener onFileLoadListener) {

        ThreadUtils.doWork(mContext, new ThreadUtils.OnRequestListener() {

            @Override
            public void onHttpRequest(Handler handler) {
                // One message is obtained up front so that both the success branch and the catch
                // branch fill it, and a single send at the end delivers whichever outcome
                // happened.
                Message message = handler.obtainMessage();
                HttpURLConnection conn = null;
                try {
                    Log.d(TAG, url + "-> " + dest);
                    URL remoteUrl = new URL(url);
                    conn = (HttpURLConnection) remoteUrl.openConnection();
                    // The started signal goes out after openConnection but before getResponseCode,
                    // which is the call that actually sends the request. A failure there still
                    // yields what -1 after the 0.
                    handler.sendEmptyMessage(0);

                    // A non-200 status is reported to the listener as a failed load.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = conn.getInputStream();
                        // inputStreamToFile closes the input stream itself, whether or not the
                        // copy succeeds.
                        File file = inputStreamToFile(inputStream, dest);
                        message.obj = file;
                        message.what = 1;
                    } else {
                        message.obj = new IOException(conn.getResponseCode() + " " + conn.getResponseMessage());
                        message.what = -1;
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including an error while writing the file, becomes what -1
                    // carrying the exception for onLoadingFailed.
                    message.obj = e;
                    message.what = -1;
                }
                handler.sendMessage(message);
            }

        }, new ThreadUtils.OnResponseListener() {
            @Override
            public void onHttpResponse(Message msg) {
                // Codes other than 0, 1 and -1 are ignored. With a null listener every code is
                // consumed without effect.
                if (msg != null) {
                    switch (msg.what) {
                        case 0:
                            if (onFileLoadListener != null) {
                                onFileLoadListener.onLoadingStarted(url);
                            }
                            break;
                        case -1:
                            if (onFileLoadListener != null) {
                                onFileLoadListener.onLoadingFailed(url, (Exception) msg.obj);
                            }
                            break;
                        case 1:
                            Log.i(TAG, "url:" + url);
                            if (onFileLoadListener != null) {
                                File file = (File) msg.obj;
                                onFileLoadListener.onLoadingComplete(url, dest, file);
                            }
                            break;
                    }
                }
            }
        });

    }

    /**
     * Without a listener, the only result is the file written at dest.
     */
    public void loadFile(final String url, final String dest) {
        loadFile(url, dest, null);
    }

    /**
     * Description: 将输入流保存为文件
     *
     * @param in       字节输入流
     * @param fileName 要保存的文件名
     */
    private final static File inputStreamToFile(InputStream in, String fileName) throws IOException {
        // FileOutputStream truncates an existing file at this path, so a previous file at dest is
        // replaced.
        File file = new File(fileName);
        BufferedOutputStream fos = null;
        try {
            fos = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buf = new byte[1024];
            int len = 0;
            // The copy uses a 1024-byte buffer: read returns -1 at end of stream, and each pass
            // writes exactly the len bytes that were read.
            while ((len = in.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is rethrown after logging so that loadFile reports a failure. The
            // finally block closes both streams on either path.
            throw e;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }
}
