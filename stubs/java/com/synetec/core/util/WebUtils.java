package com.synetec.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's web framework (not served by any registry): a bean container that
 * holds one instance of each requested class, made with its no-argument constructor.
 */
public final class WebUtils {

    private static final Map<Class<?>, Object> BEANS = new HashMap<>();

    private WebUtils() {
    }

    public static synchronized Object getBean(Class<?> type) {
        Object bean = BEANS.get(type);
        if (bean == null) {
            try {
                bean = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("No bean of " + type.getName(), e);
            }
            BEANS.put(type, bean);
        }
        return bean;
    }
}
