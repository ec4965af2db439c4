/*
 * Turns registered entity classes into SQLite CREATE TABLE and DROP TABLE statements and connects
 * them to an SqliteDBHelper. addClass collects classes, and buildAll and buildAllDelete produce
 * one statement per class in registration order. createTablesTo runs the create statements at once
 * and also installs create and upgrade callbacks on the helper. The upgrade callback drops every
 * table and then calls the helper's onCreate. Table names come from the Table annotation or the
 * simple class name, and columns come from fields carrying Id or Column, except those marked
 * Exclude.
 */
package org.jalvovel.android.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.jalvovel.android.orm.annotation.Column;
import org.jalvovel.android.orm.annotation.Exclude;
import org.jalvovel.android.orm.annotation.Id;
import org.jalvovel.android.orm.annotation.Table;

public class DatabaseHelper {

    /**
     * Order is kept and duplicates are allowed. A class added twice produces its statements twice,
     * and IF NOT EXISTS makes the second create a no-op.
     */
    private List<Class> buildClasses = new ArrayList<Class>();
    private Context mContext;

    public DatabaseHelper(Context context) {
        this.mContext = context;
    }

    public DatabaseHelper addClass(Class<?>... classes) {
        for (Class c : classes) {
            this.buildClasses.add(c);
        }
        return this;
    }

    public String[] buildAll() {
        String[] sqls = new String[buildClasses.size()];
        for (int i = 0; i < buildClasses.size(); i++) {
            sqls[i] = buildCreateSQL(buildClasses.get(i), true);
        }
        return sqls;
    }

    public String[] buildAllDelete() {
        String[] sqls = new String[buildClasses.size()];
        for (int i = 0; i < buildClasses.size(); i++) {
            sqls[i] = buildDeleteSQL(buildClasses.get(i));
        }
        return sqls;
    }

    /**
     * 根据实体类创建数据表
     */
    public void createTablesTo(final SqliteDBHelper helper) {
        // The tables are created immediately through the helper's writable database, in addition
        // to the onCreate callback registered below.
        String[] sqls = buildAll();
        for (String sql : sqls) {
            execSQL(helper, sql);
        }
        helper.setOnCreateSqliteDatabase(new SqliteDBHelper.OnCreateSqliteDatabase() {
            @Override
            public void onCreate(SQLiteDatabase db) {
                String[] sqls = buildAll();
                for (String sql : sqls) {
                    execSQL(helper, sql);
                }
            }
        });
        helper.setOnUpgradeSqliteDatabase(new SqliteDBHelper.OnUpgradeSqliteDatabase() {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Every registered table is dropped before the create pass, so existing rows are
                // lost on any version change.
                String[] sqls = buildAllDelete();
                for (String sql : sqls) {
                    execSQL(helper, sql);
                }
                helper.onCreate(helper.getWritableDatabase());
            }
        });
    }

    /**
     * Each statement is also printed to standard output after it runs.
     */
    private void execSQL(SqliteDBHelper sqliteDBHelper, String sql) {
        sqliteDBHelper.getWritableDatabase().execSQL(sql);
        System.out.println(sql);
    }

    private String buildCreateSQL(Class<?> clazz, boolean notExist) {
        Table annoTable = clazz.getAnnotation(Table.class);
        String tableName = clazz.getSimpleName();
        if (annoTable != null && annoTable.value() != null) {
            tableName = annoTable.value();
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE");
        // Passing true adds IF NOT EXISTS, so rerunning the statement leaves an existing table
        // untouched.
        if (notExist) {
            sql.append(" IF NOT EXISTS");
        }
        sql.append(" ")
                .append(tableName)
                .append("(");
        // Only the class's own fields are read, not inherited ones, and reflection does not
        // guarantee field order, so column order in the table may differ from source order.
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            if (field.getAnnotation(Exclude.class) == null) {
                Id annoId = field.getAnnotation(Id.class);
                if (annoId != null) {
                    sql.append(annoId.value())
                            .append(" ")
                            .append(annoId.dataType().toString());
                    // Non-numeric types get a length suffix, and this includes BLOB and TEXT. For
                    // example, a table "user" with an INTEGER autoIncrement Id "id" and a
                    // non-nullable VARCHAR Column "name" of length 32 gives "CREATE TABLE IF NOT
                    // EXISTS user(id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(32) NOT
                    // NULL)".
                    if (annoId.dataType() != DataType.INTEGER &&
                            annoId.dataType() != DataType.DOUBLE &&
                            annoId.dataType() != DataType.FLOAT) {
                        sql.append("(").append(annoId.length()).append(")");
                    }
                    sql.append(" PRIMARY KEY");

                    if (annoId.autoIncrement()) {
                        sql.append(" AUTOINCREMENT");
                    }
                    if (!annoId.nullable()) {
                        sql.append(" NOT NULL");
                    }
                    sql.append(", ");
                } else {
                    Column column = field.getAnnotation(Column.class);
                    if (column != null) {
                        sql.append(column.value())
                                .append(" ")
                                .append(column.dataType().toString());
                        if (column.dataType() != DataType.INTEGER &&
                                column.dataType() != DataType.DOUBLE &&
                                column.dataType() != DataType.FLOAT) {
                            sql.append("(").append(column.length()).append(")");
                        }

                        if (!column.nullable()) {
                            sql.append(" NOT NULL");
                        }
                        sql.append(", ");
                    }
                }
            }
        }
        // This removes the ", " left after the last column before closing the parenthesis.
        sql.delete(sql.length() - 2, sql.length());
        sql.append(")");
        return sql.toString();
    }

    private void recreateTableIfError(Exception e, SqliteDBHelper sqliteDBHelper, Class<?> clazz) {
        if (e.getCause().equals(SQLiteException.class)) {
            if (e.getMessage().contains("no such column")) {
                dropTableIfExist(sqliteDBHelper, clazz);
                buildCreateSQL(clazz, true);
            }
        }
    }

    private void dropTableIfExist(SqliteDBHelper sqliteDBHelper, Class<?> clazz) {
        execSQL(sqliteDBHelper, buildDeleteSQL(clazz));
    }

    /**
     * The table name follows the same rule as buildCreateSQL, so the drop targets the table that
     * create made.
     */
    private String buildDeleteSQL(Class<?> clazz) {
        Table annoTable = clazz.getAnnotation(Table.class);
        String tableName = clazz.getSimpleName();
        if (annoTable != null && annoTable.value() != null) {
            tableName = annoTable.value();
        }
        return "DROP TABLE IF EXISTS " + tableName;
    }
}
