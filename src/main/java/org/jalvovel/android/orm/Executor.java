/*
 * Maps annotated Java objects to SQLite rows through reflection: the table name comes from the
 * Table annotation or the simple class name, and column names come from Id, Column or the field
 * name. Values are read through getters and written back through setters named after each field.
 * insert, update and delete build SQL with ? placeholders and run it on the database given to
 * setDatabase, which must be called first. select and selectOne share getSQL, which fills a
 * field-to-column map that setDataToField and getValue then use to read each cursor row. Dates are
 * stored as text in one shared format.
 */
package org.jalvovel.android.orm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jalvovel.android.orm.annotation.Column;
import org.jalvovel.android.orm.annotation.Exclude;
import org.jalvovel.android.orm.annotation.Id;
import org.jalvovel.android.orm.annotation.Table;

public abstract class Executor {

	/**
	 * Receives exceptions caught by insert, both select methods and selectOne; delete prints its
	 * own stack trace instead, and update lets exceptions propagate to the caller.
	 */
	public abstract void handleError(Exception e);

	public Executor(Context context) {
		mContext = context;
	}

	public Executor(Context context, String path) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}

	public void setDatabase(SQLiteDatabase database) {
		mDatabase = database;
	}

	/**
	 * Targets the condition's handle class and adds WHERE only when the condition's SQL is
	 * non-empty, so an empty condition deletes every row. It returns 1 after execSQL and 0 if
	 * execSQL threw, not the number of rows removed.
	 */
	public int delete(Condition condition) {
		if (condition == null) {
			throw new NullPointerException("Need Condition!");
		}
		Table annoTable = condition.getHandleClass().getAnnotation(Table.class);
		String tableName = condition.getHandleClass().getSimpleName();
		if (annoTable != null && annoTable.value() != null) {
			tableName = annoTable.value();
		}
		String sql = String.format("DELETE FROM %s", tableName);
		if (condition != null && condition.getSQL() != null && condition.getSQL().length() > 0) {
			sql = String.format("%s WHERE %s", sql, condition.getSQL());
		}
		if (debug) {
			System.out.println(sql);
			for (Object str : condition.getValues()) {
				System.out.print(str + ",");
			}
			System.out.println();
		}
		try {
			if (condition.getValues().length > 0) {
				mDatabase.execSQL(sql, condition.getValues());
			} else {
				mDatabase.execSQL(sql);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return 1;
	}

	/**
	 * Collects one value for each field that is not excluded and has a public no-argument getter,
	 * named isX for boolean fields and getX otherwise; fields without such a getter are skipped.
	 * Null values are inserted as well, unlike in update. Returns 1 on success, and 0 after
	 * handleError if execSQL fails.
	 */
	public int insert(Object object) throws Exception {
		Table annoTable = object.getClass().getAnnotation(Table.class);
		String tableName = object.getClass().getSimpleName();
		if (annoTable != null && annoTable.value() != null) {
			tableName = annoTable.value();
		}
		// Insertion order keeps each column name aligned with its bound value when the two
		// builders are filled below.
		Map<String, Object> columnValues = new LinkedHashMap<String, Object>();
		Field[] fields = object.getClass().getDeclaredFields();
		Method method = null;
		for (Field field : fields) {
			if (field == null || field.getAnnotation(Exclude.class) != null) {
				continue;
			}
			String fieldName = field.getName();
			try {
				String methodName;
				if (field.getType().equals(boolean.class)) {
					// Example: a boolean field active is read through isActive, and a field name
					// is read through getName.
					methodName = "is" + String.valueOf(fieldName.charAt(0)).toUpperCase() + fieldName.substring(1);
				} else {
					methodName = "get" + String.valueOf(fieldName.charAt(0)).toUpperCase() + fieldName.substring(1);
				}
				method = object.getClass().getMethod(methodName);
			} catch (NoSuchMethodException e) {
				continue;
			}
			Object o = method.invoke(object);
			if (o != null && (o instanceof Date)) {
				o = sdf.format((Date) o);
			}
			// Id takes precedence over Column when a field carries both, and the annotation value
			// replaces the field name as the column.
			Id annoId = field.getAnnotation(Id.class);
			if (annoId != null) {
				columnValues.put(annoId.value(), o);
				continue;
			}
			Column column = field.getAnnotation(Column.class);
			if (column != null) {
				columnValues.put(column.value(), o);
				continue;
			}
			columnValues.put(field.getName(), o);
		}
		StringBuilder columns = new StringBuilder();
		StringBuilder placeholders = new StringBuilder();
		Object[] values = new Object[columnValues.size()];
		int i = 0;
		for (Iterator<Map.Entry<String, Object>> it = columnValues.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> en = it.next();
			columns.append(en.getKey()).append(", ");
			placeholders.append("?").append(", ");
			values[i++] = en.getValue();
		}
		// Removes the trailing ", ". At least one mapped field is required: with none, the builder
		// is empty and delete(-2, 0) throws.
		columns.delete(columns.length() - 2, columns.length());
		placeholders.delete(placeholders.length() - 2, placeholders.length());
		String sql = String.format("INSERT INTO %s (%s) VALUES (%s)", tableName, columns.toString(), placeholders.toString());
		if (debug) {
			System.out.println(sql);
			for (Object str : values) {
				System.out.print(str + ",");
			}
			System.out.println();
		}
		try {
			mDatabase.execSQL(sql, values);
		} catch (Exception e) {
			handleError(e);
			return 0;
		}
		return 1;
	}

	/**
	 * Updates the row matched by the object's Id field, because a null condition makes the Id
	 * value the WHERE clause.
	 */
	public int update(Object object) throws Exception {
		return update(object, null);
	}

	/**
	 * Getter results that are null are skipped, so they never overwrite a column. If a condition
	 * is given, its SQL and values replace the Id match, and the Id field is left out of SET.
	 */
	public int update(Object object, Condition condition) throws Exception {
		Table annoTable = object.getClass().getAnnotation(Table.class);
		String tableName = object.getClass().getSimpleName();
		if (annoTable != null && annoTable.value() != null) {
			tableName = annoTable.value();
		}
		// HashMap order is unspecified, but columnDesc and values are appended in the same pass,
		// so placeholders and arguments still line up.
		Map<String, Object> propertyValues = new HashMap<String, Object>();
		Field[] fields = object.getClass().getDeclaredFields();
		Method method = null;
		for (Field field : fields) {
			if (field == null || field.getAnnotation(Exclude.class) != null) {
				continue;
			}
			String fieldName = field.getName();
			try {
				String methodName;
				if (field.getType().equals(boolean.class)) {
					methodName = "is" + String.valueOf(fieldName.charAt(0)).toUpperCase() + fieldName.substring(1);
				} else {
					methodName = "get" + String.valueOf(fieldName.charAt(0)).toUpperCase() + fieldName.substring(1);
				}
				method = object.getClass().getMethod(methodName);
			} catch (NoSuchMethodException e) {
				continue;
			}
			Object o = method.invoke(object);
			if (o == null) {
				continue;
			}
			if (o instanceof Date) {
				o = sdf.format((Date) o);
			}
			propertyValues.put(fieldName, o);
		}
		StringBuilder columnDesc = new StringBuilder();
		String idCondition = null;
		Object idConditionValue = null;
		List<Object> values = new ArrayList<Object>();
		for (Iterator<Map.Entry<String, Object>> it = propertyValues.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Object> en = it.next();
			String property = en.getKey();
			// The map is keyed by field name rather than column name, so the field can be looked
			// up again here to read its annotations.
			Field field = object.getClass().getDeclaredField(property);
			if (field.getAnnotation(Exclude.class) != null) {
				continue;
			}
			Id annoId = field.getAnnotation(Id.class);
			if (annoId != null) {
				if (condition == null) {
					idCondition = annoId.value() + " = ?";
					idConditionValue = en.getValue();
				}
				continue;
			}
			Column column = field.getAnnotation(Column.class);
			if (column != null) {
				columnDesc.append(column.value()).append("= ?");
			} else {
				columnDesc.append(field.getName()).append("= ?");
			}
			values.add(en.getValue());
			columnDesc.append(", ");
		}
		// Needs at least one non-null field that is not the Id field; otherwise the builder is
		// empty and the trim throws.
		columnDesc.delete(columnDesc.length() - 2, columnDesc.length());
		String sql = String.format("UPDATE %s SET %s", tableName, columnDesc);
		String conditions = null;
		if (condition == null) {
			conditions = idCondition;
		} else {
			conditions = condition.getSQL();
		}
		if (conditions != null) {
			sql = String.format("%s WHERE %s", sql, conditions);
		}
		// The argument count is the number of SET values plus the one id value, all of the
		// condition's values, or nothing when there is neither (no WHERE clause).
		int len = values.size();
		if (idConditionValue != null) {
			len = len + 1;
		} else if (condition != null) {
			len = len + condition.getValues().length;
		}
		Object[] avalues = new Object[len];
		int i = 0;
		// column values first, then the id value or the condition's values
		for (i = 0; i < avalues.length; i++) {
			try {
				// Example: two SET values and Id value 7 give len 3. Indexes 0 and 1 come from
				// values, and index 2 throws IndexOutOfBoundsException, so it is filled with 7.
				avalues[i] = values.get(i);
			} catch (IndexOutOfBoundsException e) {
				if (idConditionValue != null) {
					avalues[i] = idConditionValue;
				} else {
					for (Object v : condition.getValues()) {
						avalues[i++] = v;
					}
				}
			}
		}
		if (debug) {
			System.out.println(sql);
			for (Object str : avalues) {
				System.out.print(str + ",");
			}
			System.out.println();
		}
		// No exception is caught here, so SQL errors reach the caller; 1 is returned only when
		// execSQL returns normally.
		mDatabase.execSQL(sql, avalues);
		return 1;
	}

	/**
	 * A null condition selects all rows. Condition values become strings because rawQuery binds
	 * String[]; String.valueOf turns a null element into the text "null". Try-with-resources
	 * closes the cursor, and on an error the rows read so far are still returned after
	 * handleError.
	 */
	public <T> List<T> select(Class<T> clazz, Condition condition) throws Exception {
		Map<String, String> columnMap = new HashMap<String, String>();
		Table annoTable = clazz.getAnnotation(Table.class);
		String tableName = clazz.getSimpleName();
		if (annoTable != null && annoTable.value() != null) {
			tableName = annoTable.value();
		}
		String sql = getSQL(clazz, condition, columnMap, tableName);
		Object[] conditionValues;
		if (condition == null) {
			conditionValues = new Object[0];
		} else {
			conditionValues = condition.getValues();
		}
		String[] values = new String[conditionValues.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = String.valueOf(conditionValues[i]);
		}
		if (debug) {
			System.out.println(sql);
			for (String str : values) {
				System.out.print(str + ",");
			}
			System.out.println();
		}
		List<T> ts = new ArrayList<T>();
		try (Cursor cursor = mDatabase.rawQuery(sql, values)) {
			while (cursor.moveToNext()) {
				ts.add(setDataToField(clazz, columnMap, cursor));
			}
		} catch (Exception e) {
			handleError(e);
		}
		return ts;
	}

	/**
	 * The condition is required, since its handle class supplies the table and columns. Each row
	 * becomes a map from field name to value for fields that carry Column or Id. Returns null if
	 * the query throws, and a missing setter on such a field propagates NoSuchMethodException.
	 */
	public List<Map<String, Object>> select(Condition condition) throws Exception {
		Map<String, String> columnMap = new HashMap<String, String>();
		Table annoTable = condition.getHandleClass().getAnnotation(Table.class);
		String tableName = condition.getHandleClass().getSimpleName();
		if (annoTable != null && annoTable.value() != null) {
			tableName = annoTable.value();
		}
		String sql = getSQL(condition.getHandleClass(), condition, columnMap, tableName);
		Object[] conditionValues = condition.getValues();
		String[] values = new String[conditionValues.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = String.valueOf(conditionValues[i]);
		}

		if (debug) {
			System.out.println(sql);
			for (String str : values) {
				System.out.print(str + ",");
			}
			System.out.println();
		}
		Cursor cursor;
		try {
			cursor = mDatabase.rawQuery(sql, values);
		} catch (Exception e) {
			handleError(e);
			return null;
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				Map<String, Object> data = new HashMap<String, Object>();
				rows.add(data);
				Field[] fields = condition.getHandleClass().getDeclaredFields();
				for (Field field : fields) {
					// A field is kept when it carries Column or Id.
					if (field == null || (field.getAnnotation(Column.class) == null
							&& field.getAnnotation(Id.class) == null)) {
						continue;
					}
					String fieldName = field.getName();
					String methodName = "set" + String.valueOf(fieldName.charAt(0)).toUpperCase()
							+ fieldName.substring(1);
					Method method = condition.getHandleClass().getMethod(methodName, field.getType());
					Type[] types = method.getGenericParameterTypes();
					if (types.length != 1) {
						continue;
					}
					Object value = null;
					// Only non-null results are stored, so a key is absent for an unsupported type
					// or for a text or date column that reads as null.
					value = getValue(columnMap.get(fieldName), cursor, fieldName, types[0], value);
					if (value != null) {
						data.put(fieldName, value);
					}
				}
			}
		}
		cursor.close();
		return rows;
	}

	/**
	 * Chooses the cursor getter by the setter's exact parameter type. Only Integer, Float, String,
	 * Double, Long, Short and Date are read; any other type, including primitive int or boolean,
	 * returns the incoming value, which callers pass as null. A null column name also returns
	 * null.
	 */
	private Object getValue(String columnName, Cursor cursor, String fieldName, Type type, Object value) throws ParseException {
		if (debug) {
			System.out.println(fieldName + "=" + columnName);
		}
		if (columnName == null) {
			value = null;
		} else {
			int index = 0;
			if (columnName != null) {
				try {
					index = cursor.getColumnIndex(columnName);
				} catch (NullPointerException e) {
					e.printStackTrace();
					System.out.println(fieldName + "=" + columnName);
					value = null;
					return value;
				}
			}
			if (type.equals(Integer.class)) {
				value = cursor.getInt(index);
			} else if (type.equals(Float.class)) {
				value = cursor.getFloat(index);
			} else if (type.equals(String.class)) {
				value = cursor.getString(index);
			} else if (type.equals(Double.class)) {
				value = cursor.getDouble(index);
			} else if (type.equals(Long.class)) {
				value = cursor.getLong(index);
			} else if (type.equals(Short.class)) {
				value = cursor.getShort(index);
			} else if (type.equals(Date.class)) {
				String d = cursor.getString(index);
				// SQL NULL and the literal text "null" both leave the value null. A parse failure
				// is printed and also leaves it null.
				if (d != null && !d.equals("null")) {
					try {
						value = sdf.parse(d);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return value;
	}

	/**
	 * The condition must be non-null because its values are read directly. Returns the first row
	 * mapped to a new object, or null when there are no rows, when the query fails, or when
	 * mapping fails after handleError.
	 */
	public <T> T selectOne(Class<T> clazz, Condition condition) throws Exception {
		Map<String, String> columnMap = new HashMap<String, String>();
		Table annoTable = clazz.getAnnotation(Table.class);
		String tableName = clazz.getSimpleName();
		if (annoTable != null && annoTable.value() != null) {
			tableName = annoTable.value();
		}
		String sql = getSQL(clazz, condition, columnMap, tableName);
		Object[] conditionValues = condition.getValues();
		String[] values = new String[conditionValues.length];
		for (int i = 0; i < values.length; i++) {
			values[i] = String.valueOf(conditionValues[i]);
		}
		if (debug) {
			System.out.println(sql);
			for (String str : values) {
				System.out.print(str + ",");
			}
			System.out.println();
		}
		Cursor cursor;
		try {
			cursor = mDatabase.rawQuery(sql, values);
		} catch (Exception e) {
			handleError(e);
			return null;
		}
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				try {
					return setDataToField(clazz, columnMap, cursor);
				} catch (Exception e) {
					handleError(e);
				} finally {
					// Closes the cursor on the return path and after a mapping error; the close
					// below covers the case where no row was read.
					cursor.close();
				}
			}
		}
		cursor.close();
		return null;
	}

	/**
	 * Selects only fields that are not excluded and have a public setter taking the field's own
	 * type. As a side effect it fills columnMap, so each caller passes a fresh map and must use it
	 * for the matching cursor.
	 */
	private <T> String getSQL(Class<T> clazz, Condition condition, Map<String, String> columnMap, String tableName)
			throws NoSuchFieldException {
		StringBuilder columns = new StringBuilder();
		Field[] fields = clazz.getDeclaredFields();
		for (Field field : fields) {
			if (field == null) {
				continue;
			}
			// only fields with a matching setter are selected
			try {
				String fieldName = field.getName();
				String methodName = "set" + String.valueOf(fieldName.charAt(0)).toUpperCase() + fieldName.substring(1);
				clazz.getMethod(methodName, field.getType());
			} catch (NoSuchMethodException e) {
				continue;
			}
			if (field.getAnnotation(Exclude.class) != null) {
				continue;
			}
			Id annoId = field.getAnnotation(Id.class);
			if (annoId != null) {
				// columnMap links a field name to a column name. The setDataToField step relies
				// on it to find each column in the cursor.
				columnMap.put(field.getName(), annoId.value());
				columns.append(annoId.value()).append(", ");
				continue;
			}
			Column annoColumn = field.getAnnotation(Column.class);
			if (annoColumn == null) {
				columns.append(field.getName());
				columnMap.put(field.getName(), field.getName());
			} else {
				columns.append(annoColumn.value());
				columnMap.put(field.getName(), annoColumn.value());
			}
			columns.append(", ");
		}
		columns.delete(columns.length() - 2, columns.length());
		// Example: a field id with Id("_id") and an unannotated field name give SELECT _id, name
		// FROM User, plus WHERE and the condition SQL when that SQL is non-empty.
		String sql = String.format("SELECT %s FROM %s", columns.toString(), tableName);
		if (condition != null && condition.getSQL() != null && condition.getSQL().length() > 0) {
			sql = String.format("%s WHERE %s", sql, condition.getSQL());
		}
		return sql;
	}

	/**
	 * Requires a public no-argument constructor for newInstance. A setter is invoked only when
	 * getValue returns non-null, so other fields keep their constructor defaults.
	 */
	private <T> T setDataToField(Class<T> clazz, Map<String, String> columnMap, Cursor cursor) throws Exception {
		T t = clazz.newInstance();
		Field[] fields = clazz.getDeclaredFields();
		Method method = null;
		for (Field field : fields) {
			if (field == null) {
				continue;
			}
			String fieldName = field.getName();
			Type[] types;
			try {
				String methodName;
				if (field.getType().equals(boolean.class)) {
					methodName = "is" + String.valueOf(fieldName.charAt(0)).toUpperCase() + fieldName.substring(1);
				} else {
					methodName = "set" + String.valueOf(fieldName.charAt(0)).toUpperCase() + fieldName.substring(1);
				}
				method = clazz.getMethod(methodName, field.getType());
			} catch (NoSuchMethodException e) {
				continue;
			}
			types = method.getGenericParameterTypes();
			if (types.length != 1) {
				continue;
			}
			Object value = null;
			value = getValue(columnMap.get(fieldName), cursor, fieldName, types[0], value);
			if (value != null) {
				method.invoke(t, value);
			}
		}
		return t;
	}

	/**
	 * The single text format for Date values in both directions. It has second precision, so
	 * milliseconds are lost on a round trip.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final String TAG = Executor.class.getSimpleName();
	/**
	 * Nothing in the class changes it, so every statement and its arguments are printed to
	 * standard output.
	 */
	private boolean debug = true;
	/**
	 * Set through setDatabase. Every query method dereferences it, so it must be set before any of
	 * them is called.
	 */
	private SQLiteDatabase mDatabase;
	private Context mContext;
}
