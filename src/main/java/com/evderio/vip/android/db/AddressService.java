/*
 * Reads a four-level region hierarchy from a bundled SQLite file: provinces, then the C1, C2 and
 * C3 levels. On first use the constructor copies address.db out of assets into the app's database
 * directory, then opens it once. Each lookup runs one parameterised query for the children of the
 * given parent codes and returns them sorted by code. Each level's class extends the one above it,
 * so a C3 also carries the province, C1 and C2 codes it was asked for.
 */
package com.evderio.vip.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 地区库：省及其下三级（市、区县、街道），读自 assets 中的 address.db
 */
public class AddressService {
    public static final String DB_FILE = "address.db";

    private final SQLiteDatabase database;

    public AddressService(Context context) {
        File file = context.getDatabasePath(DB_FILE);
        // The copy is made only when the file is absent, so later runs reuse the existing copy and
        // an updated asset is not picked up while the old file remains.
        if (!file.exists()) {
            SQLiteHelper.copyFilesToDatabase(context, DB_FILE, file.getPath());
        }
        database = SQLiteHelper.getDatabase(context, DB_FILE, false);
    }

    public List<Province> getProvinces() {
        List<Province> list = new ArrayList<>();
        Cursor c = database.rawQuery("SELECT code, name FROM province ORDER BY code", null);
        while (c.moveToNext()) list.add(new Province(c.getString(0), c.getString(1)));
        c.close();
        return list;
    }

    public List<C1> getC1WithProvince(String pcode) {
        List<C1> list = new ArrayList<>();
        // Each returned C1 takes pcode from the argument, not from the row; when no rows match,
        // the result is an empty list, not null.
        Cursor c = database.rawQuery("SELECT code, name FROM c1 WHERE pcode = ? ORDER BY code", new String[]{pcode});
        while (c.moveToNext()) list.add(new C1(c.getString(0), c.getString(1), pcode));
        c.close();
        return list;
    }

    public List<C2> getC2WithProvinceC1(String pcode, String c1code) {
        List<C2> list = new ArrayList<>();
        Cursor c = database.rawQuery("SELECT code, name FROM c2 WHERE pcode = ? AND c1code = ? ORDER BY code", new String[]{pcode, c1code});
        while (c.moveToNext()) list.add(new C2(c.getString(0), c.getString(1), pcode, c1code));
        c.close();
        return list;
    }

    public List<C3> getC3WithProvinceC1C2(String pcode, String c1code, String c2code) {
        List<C3> list = new ArrayList<>();
        // All three parent codes must match; e.g. getC3WithProvinceC1C2("p", "a", "b") returns
        // only rows whose pcode, c1code and c2code are p, a and b.
        Cursor c = database.rawQuery("SELECT code, name FROM c3 WHERE pcode = ? AND c1code = ? AND c2code = ? ORDER BY code", new String[]{pcode, c1code, c2code});
        while (c.moveToNext()) list.add(new C3(c.getString(0), c.getString(1), pcode, c1code, c2code));
        c.close();
        return list;
    }

    /** 省 */
    public static class Province {
        private final String code;
        private final String name;

        Province(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }

    /** 市 */
    public static class C1 extends Province {
        private final String pcode;

        C1(String code, String name, String pcode) {
            super(code, name);
            this.pcode = pcode;
        }

        public String getPcode() {
            return pcode;
        }
    }

    /** 区县 */
    public static class C2 extends C1 {
        private final String c1code;

        C2(String code, String name, String pcode, String c1code) {
            super(code, name, pcode);
            this.c1code = c1code;
        }

        public String getC1code() {
            return c1code;
        }
    }

    /** 街道 */
    public static class C3 extends C2 {
        private final String c2code;

        C3(String code, String name, String pcode, String c1code, String c2code) {
            super(code, name, pcode, c1code);
            this.c2code = c2code;
        }

        public String getC2code() {
            return c2code;
        }
    }
}
