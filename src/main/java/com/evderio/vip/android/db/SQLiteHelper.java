/*
 * Keeps one open SQLiteDatabase per name in a static map and copies a bundled asset file to a path
 * on disk. getDatabase opens a database lazily on first request and hands back the cached handle
 * on later calls. copyFilesToDatabase creates the target's parent folders first, then streams the
 * asset into the file through a buffer, and reports I/O errors only by printing them.
 */
package com.evderio.vip.android.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SQLiteHelper {
	/**
	 * Keyed by the name passed to getDatabase; nothing in this class removes entries, so a handle
	 * stays cached while the class is loaded.
	 */
	private static Map<String, SQLiteDatabase> databaseMap = new HashMap<String, SQLiteDatabase>();

	/**
	 * 获得一个SQLDatabase对象
	 */
	public static SQLiteDatabase getDatabase(Context context, String dbName,
			boolean readwrite) {
		// The readwrite flag has no effect: every database opens the same way, and the first
		// caller fixes the handle later callers get.
		SQLiteDatabase database = databaseMap.get(dbName);
		if (database == null) {
			// MODE_PRIVATE creates the file in the app's private database folder when it does not
			// exist yet.
			database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
			databaseMap.put(dbName, database);
		}
		return database;
	}

	/**
	 * 拷贝assets 目录下文件到指定路径
	 */
	public static void copyFilesToDatabase(Context context, String assetsFileName,
			String dbFilePath) {
		File dir=null ;
		
		File f = new File(dbFilePath);
		// When the target path is an existing directory, the method only deletes it and copies
		// nothing, and a directory delete succeeds only if it is empty.
		if (f.exists()&&f.isDirectory()) {
			f.delete();
		} else {
			f.setExecutable(true);
			f.setReadable(true);
			f.setWritable(true);
			AssetManager assets = context.getAssets();
			BufferedInputStream fis = null;
			BufferedOutputStream bos = null;
			
			// Creates any missing parent folders so the FileOutputStream below can open the target
			// file.
			dir = new File(f.getParent());
			if(!dir.exists()){
				dir.mkdirs() ;
			}
			
			try {
				fis = new BufferedInputStream(assets.open(assetsFileName));
				bos = new BufferedOutputStream(new FileOutputStream(f));

				byte[] buffer = new byte[8096];
				int len;
				// read returns -1 at end of stream; only the len bytes actually read are written,
				// so a short last chunk writes no stale buffer bytes.
				while ((len = fis.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				bos.flush();
				
				File fback = new File(assetsFileName);
				fback.delete();
				
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Each stream is closed in its own try, so a failure while closing the output
				// still lets the input be closed.
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
