package org.jalvovel.android.bkloader;

import java.io.File;

/**
 * Callbacks are delivered through the Handler that doWork creates on the calling thread.
 */
public interface OnFileLoadListener {

    /**
     * 文件开始下载
     * @param url 要下载的 地址
     */
    void onLoadingStarted(String url);

    /**
     * 文件 下载错误
     * @param url 要下载的地址
     * @param e 错误内容
     */
    void onLoadingFailed(String url, Exception e);

    /**
     * 文件下载完成
     * @param url 要下载的地址
     * @param filePath 新创建的 文件路径
     * @param file 下载完成生成的文件
     */
    void onLoadingComplete(String url, String filePath, File file);
}
