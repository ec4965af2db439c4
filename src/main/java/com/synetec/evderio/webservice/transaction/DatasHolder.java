/*
 * Keeps one process-wide cache, built by getWriteExpireCache with a 30-minute setting, behind
 * static put, get and remove calls.
 */
package com.synetec.evderio.webservice.transaction;

import com.synetec.core.cache.GuavaCacheProvider;

import java.util.concurrent.TimeUnit;

import org.springframework.cache.Cache;
import org.springframework.cache.guava.GuavaCache;

public final class DatasHolder extends GuavaCacheProvider {
    static final int DURATION = 30;
    private static GuavaCache orderCache = getWriteExpireCache(DURATION, TimeUnit.MINUTES);

    public static void put(Object mark, Object info) {
        orderCache.put(mark, info);
    }

    /**
     * Returns null both when mark is absent and when the value stored under it is itself null.
     */
    public static Object get(Object mark) {
        Cache.ValueWrapper valueWrapper = orderCache.get(mark);
        return valueWrapper == null ? null : valueWrapper.get();
    }

    /**
     * Spring's typed get throws IllegalStateException when the stored value is not of the given
     * type.
     */
    public static <T> T get(Object mark, Class<T> type) {
        return orderCache.get(mark, type);
    }

    public static void remove(Object mark) {
        orderCache.evict(mark);
    }
}
