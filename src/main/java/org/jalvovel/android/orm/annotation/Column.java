/*
 * Marks a field as a mapped column, kept at run time so it can be read by reflection.
 */
package org.jalvovel.android.orm.annotation;

import org.jalvovel.android.orm.DataType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 普通列
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /**
     * Column name; the only element with no default, so every use must set it.
     */
    String value();

    DataType dataType() default DataType.VARCHAR;

    int length() default 255;

    boolean nullable() default true;
}
