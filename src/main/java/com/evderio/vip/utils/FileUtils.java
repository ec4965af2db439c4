/*
 * Singleton file helper bound to a Context: init must be called once before getInstance, which
 * otherwise returns null, and later init calls keep the first context. It picks a base directory
 * on external storage or in internal files, creates download, image, temp and crash subfolders on
 * demand, and reads and writes bitmaps and serialized objects in the app cache directory. Crash
 * reports live in crash/crash.txt and are moved to crashhistory under a millisecond-timestamp
 * name.
 */
package com.evderio.vip.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Locale;

public final class FileUtils {

	public static final String CRASH_FILE_DIR = File.separator + "crash";
	public static final String CRASH_FILE_NAME = "crash.txt";
	public static final String DOWNLOAD_DIR = File.separator + "download";
	public static final String IMAGE_SAVE_PATH = File.separator + "images";
	public static final String TEMP_PATH = File.separator + "tmp";
	public static final String CRASH_FILE_HISTORY_DIR = File.separator
			+ "crashhistory";

	private static FileUtils instance;
	private Context mContext;

	private FileUtils(Context context) {
		this.mContext = context;
	}

	public static void init(Context context) {
		if (instance == null)
			instance = new FileUtils(context);
	}

	public static FileUtils getInstance() {
		return instance;
	}

	/**
	 * The choice is made on every call, so the paths built from it follow the current storage
	 * state.
	 */
	public String getBaseDir() {
		// 有外部存储时使用外部存储下的应用目录，否则使用内部files目录
		return Environment.getExternalStorageDirectory().exists() ?
				Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "com.evderio.vip.android" :
				mContext.getFilesDir().getAbsolutePath();
	}

	public File getDownloadDir() {
		// Each directory getter creates the folder and any missing parents on first use before
		// returning it.
		File file = new File(getBaseDir() + DOWNLOAD_DIR);
		if (!file.exists())
			file.mkdirs();
		return file;
	}

	public File getImageDir() {
		File file = new File(getBaseDir() + IMAGE_SAVE_PATH);
		if (!file.exists())
			file.mkdirs();
		return file;
	}

	public File getTempDir() {
		File file = new File(getBaseDir() + TEMP_PATH);
		if (!file.exists())
			file.mkdirs();
		return file;
	}

	public void saveBitmapToCacheDir(Bitmap bitmap, String imageFile) {
		File file = new File(mContext.getCacheDir().getAbsolutePath()
				+ File.separator + imageFile);
		BufferedOutputStream bos;
		try {
			bos = new BufferedOutputStream(new FileOutputStream(file));
			// Names ending in "png", in any case, are written as PNG; everything else, including
			// names without an extension, as JPEG at quality 100.
			if (!file.getName().toLowerCase(Locale.CHINESE).endsWith("png")) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			} else {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			}
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Bitmap getBitmapFromCacheDir(String imageFile) {
		Bitmap bitmap = null;
		File file = new File(mContext.getCacheDir().getAbsolutePath() + File.separator + imageFile);
		try {
			// Returns null when the file is missing or cannot be decoded, since the first case is
			// caught and the second gives a null drawable.
			BitmapDrawable drawable = (BitmapDrawable) Drawable.createFromStream(
					new FileInputStream(file), file.getName());
			if (drawable != null)
				bitmap = drawable.getBitmap();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public File getCrashFileDir() {
		File crashFilePath = new File(getBaseDir() + File.separator
				+ CRASH_FILE_DIR);
		if (!crashFilePath.exists())
			crashFilePath.mkdirs();
		return crashFilePath;
	}

	public File getCrashFile() {
		return new File(getCrashFileDir(), CRASH_FILE_NAME);
	}

	public void moveFile(File srcFile, File destFile) {
		// Parent folders of the destination are created before the copy, which runs in 1 KB
		// chunks.
		File destPath = new File(destFile.getParent());
		if (!destPath.exists()) {
			destPath.mkdirs();
		}
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(new FileInputStream(srcFile));
			out = new BufferedOutputStream(new FileOutputStream(destFile));
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure, such as a missing source file, the method returns here and the
			// source stays in place.
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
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
		// The source is deleted only after the copy succeeded.
		srcFile.delete();
	}

	public void moveToCrashHistoryDir() {
		// Each move gets a new name from the current time in milliseconds, so earlier crash
		// reports are kept rather than overwritten.
		File histFile = new File(getBaseDir() + File.separator
				+ CRASH_FILE_HISTORY_DIR + File.separator
				+ System.currentTimeMillis());
		moveFile(getCrashFile(), histFile);
	}

	/**
	 * Always writes under external storage, not the internal fallback of getBaseDir. The file is
	 * named after the user id, e.g. profile-photo-42.jpg, or profile-photo-0.jpg when none is set,
	 * so a later save for the same user overwrites it. It is then registered with MediaStore and
	 * announced to the media scanner; I/O errors reach the caller.
	 */
	public String saveImageToGallery(Bitmap bmp) throws Exception {
		File imagePath = new File(Environment.getExternalStorageDirectory(),
				"com.evderio.vip.android" + IMAGE_SAVE_PATH);
		if (!imagePath.exists()) {
			imagePath.mkdirs();
		}
		String fileName = "profile-photo-"
				+ DataManager.getInstance().getUserid() + ".jpg";
		File file = new File(imagePath, fileName);
		FileOutputStream fos = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		fos.flush();
		fos.close();
		MediaStore.Images.Media.insertImage(mContext.getContentResolver(),
				file.getAbsolutePath(), fileName, null);
		mContext.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
						+ file.getAbsolutePath())));
		return file.getAbsolutePath();
	}

	public void saveObjectToCacheFile(String fileName, Object obj) {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(new FileOutputStream(
					mContext.getCacheDir() + File.separator + fileName));
			// The object must be Serializable; otherwise writeObject throws
			// NotSerializableException, an IOException that is only logged.
			oos.writeObject(obj);
			oos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (oos != null)
					oos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when the file is missing or cannot be deserialized.
	 */
	public Object getObjectFromCacheFile(String fileName) {
		ObjectInputStream ois = null;
		Object o = null;
		try {
			File file = new File(mContext.getCacheDir() + File.separator + fileName);
			ois = new ObjectInputStream(new FileInputStream(file));
			o = ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return o;
	}
	
	public void removeCacheFile(String fileName){
		try {
			// Any error is ignored, and a missing file is simply left alone.
			File file = new File(mContext.getCacheDir() + File.separator + fileName);
			if (file.exists())
				file.delete();
		} catch (Exception e){
		}
	}
}
