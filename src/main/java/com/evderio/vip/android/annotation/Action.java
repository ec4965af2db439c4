/*
 * Marker annotation for types, kept at runtime so reflection can read it; value defaults to an
 * empty string.
 */
package com.evderio.vip.android.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Documented
public @interface Action {

    String value() default "";
}
