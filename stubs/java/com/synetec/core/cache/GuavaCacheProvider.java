package com.synetec.core.cache;

import com.google.common.base.Ticker;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

import org.springframework.cache.guava.GuavaCache;

/**
 * Stand-in for the maker's cache helper: Spring's GuavaCache over a Guava cache. Its ticker can be
 * moved forward (advance) so that expiry shows without waiting.
 */
public class GuavaCacheProvider {

    private static volatile long offsetNanos;

    private static final Ticker TICKER = new Ticker() {
        @Override
        public long read() {
            return System.nanoTime() + offsetNanos;
        }
    };

    public static void advance(long duration, TimeUnit unit) {
        offsetNanos += unit.toNanos(duration);
    }

    protected static GuavaCache getWriteExpireCache(long duration, TimeUnit unit) {
        return new GuavaCache("writeExpire-" + duration + unit,
                CacheBuilder.newBuilder().expireAfterWrite(duration, unit).ticker(TICKER).build());
    }
}
