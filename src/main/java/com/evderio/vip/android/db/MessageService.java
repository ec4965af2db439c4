/*
 * Keeps received push messages in message.db through the ORM Executor. One shared instance is
 * built lazily under a lock. Its constructor registers MyPushMessage, creates its table and hands
 * the writable database to the Executor base. handleError reacts to an error by creating the
 * registered tables again.
 */
package com.evderio.vip.android.db;

import android.content.Context;

import com.evderio.vip.android.beans.MyPushMessage;

import org.jalvovel.android.orm.DatabaseHelper;
import org.jalvovel.android.orm.Executor;
import org.jalvovel.android.orm.SqliteDBHelper;

/**
 * 推送消息的本地存储
 */
public class MessageService extends Executor {
	public static final String DB_FILE = "message.db";
	public static final int VERSION = 1;

	private static MessageService INSTANCE = null;

	private final DatabaseHelper helper;
	private final SqliteDBHelper sqliteDBHelper;

	public static synchronized MessageService getInstance(Context context) {
		if (INSTANCE == null) {
			// The Context from the first call is the one kept; contexts passed in later calls are
			// ignored.
			INSTANCE = new MessageService(context);
		}
		return INSTANCE;
	}

	private MessageService(Context context) {
		super(context);
		sqliteDBHelper = new SqliteDBHelper(context, DB_FILE, null, VERSION);
		helper = new DatabaseHelper(context);
		helper.addClass(MyPushMessage.class);
		helper.createTablesTo(sqliteDBHelper);
		this.setDatabase(sqliteDBHelper.getWritableDatabase());
	}

	@Override
	public void handleError(Exception e) {
		helper.createTablesTo(sqliteDBHelper);
	}
}
