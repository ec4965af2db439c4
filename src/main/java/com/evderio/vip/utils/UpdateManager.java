/*
 * Checks a remote JSON description for a newer app build and, if one is found, badges a tab,
 * offers an update dialog, downloads the APK and starts the installer. checkUpdate fetches the
 * JSON into the cache directory and hands the parsed result to handle, which builds a forced or an
 * optional dialog. Its update button calls downloadFile, which shows a progress dialog and runs
 * loadData. There the request callback streams the file and posts DOWNLOADING, CANCEL or DONE
 * codes to the handler, while the response callback updates the bar, restores a forced update
 * dialog or launches the install intent. The two callbacks share progress, cancelDownload and
 * fileName through this object.
 */
package com.evderio.vip.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evderio.vip.android.GlobalProperty;
import com.evderio.vip.android.R;
import com.evderio.vip.android.beans.Updatable;
import com.evderio.vip.android.beans.UpdateInfo;
import com.evderio.vip.utils.AlertDialogFactory.OnItemClickListener;
import com.evderio.vip.widget.TabBar;
import com.evderio.vip.widget.TabBarItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jalvovel.android.bkloader.FileLoader;
import org.jalvovel.android.bkloader.OnFileLoadListener;
import org.jalvovel.android.bkloader.ThreadUtils;
import org.jalvovel.android.bkloader.ThreadUtils.OnRequestListener;
import org.jalvovel.android.bkloader.ThreadUtils.OnResponseListener;

public final class UpdateManager {
	
	// 下载中
	private static final int DOWNLOADING = 1;
	
	// 取消下载
	private static final int CANCEL = 2;
	
	// 完成下载
	private static final int DONE = 3;
	
	/**
	 * Starts as the remote JSON path; loadData replaces it with the APK file name, which the DONE
	 * branch reads back.
	 */
	private String fileName = GlobalProperty.BASEPATH + "/static/app/config/android-update-info.json";
	
	private Activity		mActivity 		= null;	
	private UpdateInfo mUpdateInfo = null;
	/**
	 * The download dialog's stop button sets this, and the download loop checks it after each
	 * read.
	 */
	private boolean cancelDownload = false;
	private int requestType;
	/**
	 * Last whole percentage the download loop reported; the response callback reads it from this
	 * field, not from the message.
	 */
	private int progress;
	
	private ProgressBar		mProgressBar 	= null;
	private TextView 		mTipView 		= null;
	
	private AlertDialog mUpdateDialog = null;
	private AlertDialog mDownloadDialog = null;
	private AlertDialog mUpdateInfoDialog = null;
	
	/**
	 * Set only by checkUpdateAndTipDialog; it makes handle show a notice dialog when the version
	 * matches.
	 */
	private boolean showDialog = false;
	
	private static final String TAG = UpdateManager.class.getSimpleName();
	
	public UpdateManager(Activity activity) {
		mActivity = activity;
	}
	
	public void checkUpdate(final TabBar mTabBar) {

		// Clears the flag from any earlier check, so the badge follows only this check's result.
		FileUtils.getInstance().removeCacheFile("updatable.dat");

		FileLoader.getInstance().loadFile(fileName, mActivity.getCacheDir() + File.separator + "android-update-info.json", new OnFileLoadListener() {
			@Override
			public void onLoadingStarted(String url) { }

			@Override
			public void onLoadingFailed(String url, Exception failReason) { }

			@Override
			public void onLoadingComplete(String url, String name, File file) {
				if (file == null) {
					file = new File(name);
				}

				// Once mUpdateInfo is set it is never cleared, so only the first successful load
				// on this instance reaches handle.
				if (file != null && mUpdateInfo == null) {
					mUpdateInfo = JSONUtils.toObject(file, UpdateInfo.class);
					if (mUpdateInfo != null && mUpdateInfo.isEnable()) {

						// 消息提醒
						try {
							handle(mTabBar);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	public void checkUpdateAndTipDialog() {
		showDialog = true;
		// A null tab bar makes handle skip the badge.
		checkUpdate(null);
	}
	
	public void loadData() {
		
		ThreadUtils.doWork(mActivity, new OnRequestListener() {
			
			public void onHttpRequest(Handler handler) {
				
				Message message = handler.obtainMessage();
				message.what = requestType;
				
				try {
					switch(requestType) {
					case DOWNLOADING:
						URL url = new URL(mUpdateInfo.getUrl());
						
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					
						int contentLength = conn.getContentLength();
					
						InputStream in = conn.getInputStream();
						
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
						String date = formatter.format(new Date());
						// The name holds only the day, so downloads on the same day write to the
						// same file.
						fileName = "update-"+date+".apk";
					
						File file = new File(FileUtils.getInstance().getDownloadDir(), fileName);
					
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
						BufferedInputStream bis = new BufferedInputStream(in);
					
						int len = -1;
						byte[] buff = new byte[1024];
						long count = 0;
					
						while((len = bis.read(buff)) != -1) {
							// The flag is checked before each 1024-byte chunk is written, so the
							// chunk just read is not written after a cancel.
							if (cancelDownload) {
								break;
							}
							
							count += len;
							
							bos.write(buff, 0, len);
							
							// 服务器未给出文件长度（-1）时不计进度
							int p = contentLength > 0 ? (int) (count * 100 / contentLength) : 0;
							
							// With contentLength 5,000,000 and count 2,500,000, p is 50. count is
							// a long, so count * 100 cannot overflow an int. Posting only when p
							// changes keeps progress messages to about 101.
							if (progress != p) {
								progress = p;
								handler.sendEmptyMessage(DOWNLOADING);
							}
						}
						
						bos.flush();
						bos.close();
						bis.close();
						
						// A cancelled download deletes the partial file before posting CANCEL; if
						// the stream ends short of a known length, neither CANCEL nor DONE is
						// posted.
						if (cancelDownload) {
							if (file.exists()) {
								file.delete();
							}
							
							handler.sendEmptyMessage(CANCEL);
						} else if (contentLength < 0 || count == contentLength) {
							// 文件写完并关闭后才安装
							handler.sendEmptyMessage(DONE);
						}
						break;
					default:
						break;					
					}
				} catch(Exception e) {
					e.printStackTrace();
					message.what = -1;
					message.obj = e;
				}
				
				// Sent after every run: while what is still DOWNLOADING it refreshes the progress
				// once more, and after an exception it carries -1 and the exception, which the
				// response switch ignores.
				handler.sendMessage(message);
			}
		}, new OnResponseListener() {
			
			@SuppressLint("RtlHardcoded")
			public void onHttpResponse(Message msg) {
				
				switch(msg.what) {
				case DOWNLOADING:
					if (mProgressBar == null) {
						mProgressBar = (ProgressBar)mDownloadDialog.findViewById(R.id.progressBar);
					}
					
					mProgressBar.setProgress(progress);
					
					if (mTipView == null) {
						mTipView = (TextView)mDownloadDialog.findViewById(R.id.message);
					}

					mTipView.setText(progress + "%");
					break;
				case CANCEL:
					// Only for forced updates: the download dialog is hidden and the update dialog
					// is shown again.
					if (mUpdateDialog != null && !mUpdateDialog.isShowing() && mUpdateInfo.isForce()) {
						if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
							mDownloadDialog.hide();
						}

						mUpdateDialog.show();
					}
					break;
				case DONE:
					File file = new File(FileUtils.getInstance().getDownloadDir(), fileName);
					if (file != null && file.exists()) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

							intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							Uri contentUri = FileProvider.getUriForFile(mActivity, "com.evderio.vip.android.fileProvider", file);
							intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
						} else {  //7.0以下
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
						}

						mActivity.startActivity(intent);
						// Dismissing runs the listener set in downloadFile, which shows a forced
						// update dialog again.
						mDownloadDialog.dismiss();
					}
					break;
				default:
					break;
				}
			}
		});
	}


	private void handle(TabBar mTabBar) throws Exception {
																	
		if (mUpdateInfo != null) {
			
			// Only an exact match of both the code and the name counts as current; any other pair,
			// higher or lower, is treated as an update.
			if (3 == mUpdateInfo.getVersionCode() && "3.1.1".equals(mUpdateInfo.getVersionName())) {
				if (showDialog) {
					if (mUpdateInfoDialog == null) {
						mUpdateInfoDialog = AlertDialogFactory.createAlertDialog(mActivity, null, "已经是最新版本。");
					}
					
					if (mUpdateInfoDialog != null && !mUpdateInfoDialog.isShowing()) {
						mUpdateInfoDialog.show();
					}
				}
			} else {
				
				FileUtils.getInstance().saveObjectToCacheFile("updatable.dat", new Updatable(true));

				Updatable updatable = (Updatable)FileUtils.getInstance().getObjectFromCacheFile("updatable.dat");
				// The badge depends on the flag read back from the cache, not on the object just
				// written.
				if (mTabBar != null && updatable != null && updatable.isUpdatable()) {
					TabBarItem tabBarItem_mine = (TabBarItem)mTabBar.findViewById(R.id.tabbar_mine);
					tabBarItem_mine.setBadgeValue(1);
				}		
				
				// On a forced dialog the first button finishes the activity and the key listener
				// swallows BACK and SEARCH; the optional dialog is made non-cancelable, so only
				// its buttons close it.
				if (mUpdateInfo.isForce()) {
					mUpdateDialog = AlertDialogFactory.createAlertDialog(mActivity, mUpdateInfo.getTitle(), mUpdateInfo.getDesc(), "退出", "立即更新", new OnItemClickListener() {
						public void onItemClick(View v, int position) {
							mUpdateDialog.dismiss();
							if (position == 0) {
								mActivity.finish();
							} else if (position == 1) {
								downloadFile();
							}
						}
					});		
					
					mUpdateDialog.setOnKeyListener(new OnKeyListener() {
						
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
								return true;
							}
							return false;
						}
					});
				} else {
					Log.d(TAG, "mUpdateDialog create ...");
					mUpdateDialog = AlertDialogFactory.createAlertDialog(mActivity, mUpdateInfo.getTitle(), mUpdateInfo.getDesc(), "暂不更新", "立即更新", new OnItemClickListener() {
						public void onItemClick(View v, int position) {
							
							mUpdateDialog.dismiss();
							if (position == 1) {
								downloadFile();
							}
						}
					});
					mUpdateDialog.setCanceledOnTouchOutside(false);
					mUpdateDialog.setCancelable(false);
				}
				
				TextView textView = (TextView)mUpdateDialog.findViewById(R.id.message);
				textView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			}
		}
	}
	
	private void downloadFile() {
		
		// The progress dialog is built once per instance and reused by later downloads.
		if (mDownloadDialog == null) {
			mDownloadDialog = AlertDialogFactory.createProgressBarDialog(mActivity, "正在下载文件", "终止下载", new OnItemClickListener() {

				public void onItemClick(View v, int position) {
					// Position 0 is the stop button; the loop sees the flag on its next read and
					// then deletes the file.
					if (position == 0) {
						cancelDownload = true;
						mDownloadDialog.dismiss();
					}
				}
			});
			
			mDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				public void onDismiss(DialogInterface dialog) {
					// Runs on every dismissal, including the one after DONE, so a forced update
					// dialog reappears whenever the progress dialog closes.
					if (mUpdateDialog != null && !mUpdateDialog.isShowing() && mUpdateInfo.isForce()) {
						mUpdateDialog.show();
					}
				}
			});
		}

		if (mDownloadDialog != null && !mDownloadDialog.isShowing()) {
			if (mProgressBar != null) {
				mProgressBar.setProgress(0);
			}
			
			if (mTipView != null) {
				mTipView.setText("0%");
			}
			
			mDownloadDialog.show();
		}
		
		// Reset before loadData so that a flag left over from a cancelled download does not stop
		// this one at once.
		cancelDownload = false;
		requestType = DOWNLOADING;
		
		loadData();
	}
}
