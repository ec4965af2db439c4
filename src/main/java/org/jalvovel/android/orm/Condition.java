/*
 * Builds the text of a SQL condition, plus an optional ORDER BY, for one entity class, and
 * collects the values for its ? placeholders in order. Each comparison method goes through join,
 * which maps a Java field name to its annotated column name, joins terms with AND and records the
 * value. desc and asc append ordering terms. join does not check whether ORDER BY has been added,
 * so comparisons must be added before any desc or asc call.
 */
package org.jalvovel.android.orm;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jalvovel.android.orm.annotation.Column;
import org.jalvovel.android.orm.annotation.Id;

public class Condition {

    private StringBuilder sqlConditions = new StringBuilder();
    private List<Object> values = new ArrayList<>();
    private Class<?> clazz;
    /**
     * A Date value is stored as text in this pattern, so it only compares correctly against
     * columns that hold text in the same form.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public Condition(Class<?> clazz) {
        this.clazz = clazz;
    }

    private Condition join(String opreator, String fieldName, Object value){
        if(sqlConditions.length() > 0) {
            sqlConditions.append(" AND ");
        }
        try {
            // Only fields declared on clazz itself are found. For an unknown name the exception is
            // logged and the name is used as given.
            Field field = clazz.getDeclaredField(fieldName);
            Id id = field.getAnnotation(Id.class);
            // An Id annotation takes precedence over Column. For example, with name annotated
            // Column "user_name", eq("name", "a") then gt("age", 3) gives "user_name = ? AND age >
            // ?" with values ["a", 3].
            if(id != null && id.value()!=null) {
                fieldName = id.value();
            } else {
                Column column = field.getAnnotation(Column.class);
                if(column != null && column.value()!=null) {
                    fieldName = column.value();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sqlConditions.append(fieldName).append(" ").append(opreator).append(" ").append("?");
        if(value instanceof Date) {//处理时间
            value = sdf.format(((Date)value));
        }
        values.add(value);
        return this;
    }

    public Class<?> getHandleClass() {
        return this.clazz;
    }

    public Condition eq(String fieldName, Object value) {
        return join("=", fieldName, value);
    }

    public Condition like(String fieldName, Object value) {
        return join("LIKE", fieldName, value);
    }

    public Condition notEq(String fieldName, Object value) {
        return join("!=", fieldName, value);
    }

    public Condition gt(String fieldName, Object value) {
        return join(">", fieldName, value);
    }

    public Condition notNull(String fieldName) {
        // Appends "name IS NOT NULL AND ?" with 1 bound, the always-true value of its one ?.
        return join("IS NOT NULL AND", fieldName, 1);
    }

    public Condition lt(String fieldName, Object value) {
        return join("<", fieldName, value);
    }

    public Condition gtEq(String fieldName, Object value) {
        return join(">=", fieldName, value);
    }

    public Condition ltEq(String fieldName, Object value) {
        return join("<=", fieldName, value);
    }

    private boolean hasOrderBy;

    public Condition desc(String... fieldNames) {
        // The first ordering call opens the clause, and later calls add a comma. For example,
        // desc("a", "b") then asc("c") gives " ORDER BY a, b DESC, c ASC".
        if(!hasOrderBy) {
            hasOrderBy = true;
            sqlConditions.append(" ORDER BY ");
        } else {
            sqlConditions.append(", ");
        }
        for (String s : fieldNames) {
            sqlConditions.append(s).append(", ");
        }
        // Each name is followed by ", ", so the last two characters are cut to remove the trailing
        // separator.
        sqlConditions.delete(sqlConditions.length()-2, sqlConditions.length());//去掉最后一个", "
        sqlConditions.append(" DESC");
        return this;
    }

    public Condition asc(String... fieldNames) {
        if(!hasOrderBy) {
            hasOrderBy = true;
            sqlConditions.append(" ORDER BY ");
        } else {
            sqlConditions.append(", ");
        }
        for (String s : fieldNames) {
            sqlConditions.append(s).append(", ");
        }
        sqlConditions.delete(sqlConditions.length()-2, sqlConditions.length());//去掉最后一个", "
        sqlConditions.append(" ASC");
        return this;
    }
    public String getSQL() {
        return sqlConditions.toString();
    }


    /**
     * Values are copied into a new array in the order their placeholders appear. An empty list
     * gives an empty array.
     */
    public Object[] getValues() {
        Object[] vs;
        try {
            vs = new Object[this.values.size()];
            for(int i=0;i<vs.length;i++) {
                vs[i] = this.values.get(i);
            }
        } catch (Exception e) {
            vs = new Object[0];
        }
        return vs;
    }
}
