/*
 * Names the table a class maps to, kept at run time for reflection.
 */
package org.jalvovel.android.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 表名，缺省时用类的简单名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    /**
     * Required whenever the annotation is written.
     */
    String value();
}
