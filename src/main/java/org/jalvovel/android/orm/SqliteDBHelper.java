/*
 * Adapts SQLiteOpenHelper so schema creation and upgrade are supplied as callbacks instead of by
 * subclassing. When a callback is left unset, the matching lifecycle step does nothing. Callbacks
 * have to be registered before the helper first opens a database, since SQLiteOpenHelper runs
 * onCreate or onUpgrade at that point. A separate static method copies a file from the app's
 * assets to a path on disk.
 */
package org.jalvovel.android.orm;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SqliteDBHelper extends SQLiteOpenHelper {

	public interface OnCreateSqliteDatabase {
		public void onCreate(SQLiteDatabase db);
	}

	public interface OnUpgradeSqliteDatabase {
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	public void setOnCreateSqliteDatabase(OnCreateSqliteDatabase mOnCreateSqliteDatabase) {
		this.mOnCreateSqliteDatabase = mOnCreateSqliteDatabase;
	}

	public void setOnUpgradeSqliteDatabase(OnUpgradeSqliteDatabase mOnUpgradeSqliteDatabase) {
		this.mOnUpgradeSqliteDatabase = mOnUpgradeSqliteDatabase;
	}

	public SqliteDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (mOnCreateSqliteDatabase != null) {
			mOnCreateSqliteDatabase.onCreate(db);
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (mOnUpgradeSqliteDatabase != null) {
			mOnUpgradeSqliteDatabase.onUpgrade(db, oldVersion, newVersion);
		}
	}

	/**
	 * If the destination is an existing directory, it is deleted and nothing is copied. Otherwise
	 * the missing parent directories are created and the asset is streamed in 8096-byte chunks,
	 * overwriting any existing file. IOExceptions are printed, not rethrown, so the caller cannot
	 * tell whether the copy succeeded.
	 */
	public static void copyFileFromAssets(Context context, String assetsPathFileName, String destFileName) {
		File file = new File(destFileName);
		if (file.exists() && file.isDirectory()) {
			file.delete();
		} else {
			file.setExecutable(true);
			file.setReadable(true);
			file.setWritable(true);
			AssetManager am = context.getAssets();
			BufferedInputStream in = null;
			BufferedOutputStream out = null;
			// destFileName needs a parent directory: a bare file name gives a null parent, and new
			// File(null) throws NullPointerException.
			File filePath = new File(file.getParent());
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			try {
				in = new BufferedInputStream(am.open(assetsPathFileName));
				out = new BufferedOutputStream(new FileOutputStream(file));
				byte[] buf = new byte[8096];
				int length = 0;
				while ((length = in.read(buf)) != -1) {
					out.write(buf, 0, length);
				}
				out.flush();
				new File(assetsPathFileName).delete();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Each stream is closed in its own try, so a failure closing the output still lets
				// the input be closed.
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
		}

	}

	private OnCreateSqliteDatabase mOnCreateSqliteDatabase;
	private OnUpgradeSqliteDatabase mOnUpgradeSqliteDatabase;
}
