/*
 * Marks the key field, kept at run time; unlike Column, every element has a default, so a bare @Id
 * maps to an INTEGER column named id.
 */
package org.jalvovel.android.orm.annotation;

import org.jalvovel.android.orm.DataType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 主键列
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
    String value() default "id";

    DataType dataType() default DataType.INTEGER;

    int length() default 32;

    /**
     * Off unless set to true.
     */
    boolean autoIncrement() default false;

    boolean nullable() default true;
}
