/*
 * Looks up courier companies by code in express.db and returns each company's name and
 * customer-service phone. The SQLite file is copied from assets into the database directory when
 * it is missing, then opened once per instance.
 */
package com.evderio.vip.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 快递公司库：快递100公司编码对应的名称和客服电话，读自 assets 中的 express.db
 */
public class ExpressService {
    public static final String DB_FILE = "express.db";

    private final SQLiteDatabase database;

    public ExpressService(Context context) {
        File file = context.getDatabasePath(DB_FILE);
        if (!file.exists()) {
            SQLiteHelper.copyFilesToDatabase(context, DB_FILE, file.getPath());
        }
        database = SQLiteHelper.getDatabase(context, DB_FILE, false);
    }

    /**
     * 按公司编码查找，没有时返回 null
     */
    public ExpressCompany findCompanyByCode(String code) {
        ExpressCompany company = null;
        // String.valueOf turns a null code into the text "null", which is then looked up like any
        // other code instead of failing.
        Cursor c = database.rawQuery("SELECT name, tel FROM company WHERE code = ?", new String[]{String.valueOf(code)});
        // If several rows share a code, only the first one is used.
        if (c.moveToFirst()) company = new ExpressCompany(c.getString(0), c.getString(1));
        c.close();
        return company;
    }

    public static class ExpressCompany {
        private final String name;
        private final String contactTel;

        ExpressCompany(String name, String contactTel) {
            this.name = name;
            this.contactTel = contactTel;
        }

        public String getName() {
            return name;
        }

        public String getContactTel() {
            return contactTel;
        }
    }
}
