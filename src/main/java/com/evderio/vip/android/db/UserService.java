/*
 * Lazily builds one process-wide ORM executor over the user.db file. The constructor registers six
 * bean classes with the DatabaseHelper, runs createTablesTo on the SqliteDBHelper, and then hands
 * its writable database to the base Executor. handleError runs createTablesTo again, and lookups
 * use the inherited selectOne.
 */
package com.evderio.vip.android.db;

import android.content.Context;

import com.evderio.vip.android.beans.Account;
import com.evderio.vip.android.beans.AccountAnalyze;
import com.evderio.vip.android.beans.HomeAdvertisement;
import com.evderio.vip.android.beans.HomeButtonItem;
import com.evderio.vip.android.beans.User;
import com.evderio.vip.android.beans.UserInfo;

import org.jalvovel.android.orm.Condition;
import org.jalvovel.android.orm.DatabaseHelper;
import org.jalvovel.android.orm.Executor;
import org.jalvovel.android.orm.SqliteDBHelper;

public class UserService extends Executor {
	public static final String DB_FILE = "user.db";
	public static final int VERSION = 2;

	private static UserService INSTANCE = null;
	
	private final DatabaseHelper helper;
	private final SqliteDBHelper sqliteDBHelper;
	
	/**
	 * synchronized so two threads asking at once cannot both construct an instance; the first
	 * Context passed is the one kept.
	 */
	public static synchronized UserService getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new UserService(context);
		}
		return INSTANCE;
	}
	
	private UserService( Context context) {
		super(context);
		sqliteDBHelper = new SqliteDBHelper(context, DB_FILE, null, android.R.attr.version);
		helper = new DatabaseHelper(context);
		// Classes are registered before createTablesTo and setDatabase, so the full class list is
		// in place when both run.
		helper.addClass(User.class,UserInfo.class,AccountAnalyze.class,Account.class,HomeAdvertisement.class,HomeButtonItem.class) ;
		helper.createTablesTo(sqliteDBHelper);		
		this.setDatabase(sqliteDBHelper.getWritableDatabase());
	}
	
	@Override
	public void handleError(Exception e) {
		helper.createTablesTo(sqliteDBHelper);
	}	
	
	public User findUserByUName(String uname){
		User user = null ;
		try {
			// Any exception is printed and swallowed, leaving user null, so a null result can also
			// mean the query failed.
			user = selectOne(User.class, new Condition(User.class).eq("uname",uname)) ;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user ;
	}



}
