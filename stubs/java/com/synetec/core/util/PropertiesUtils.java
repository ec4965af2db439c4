package com.synetec.core.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the maker's settings reader: the properties of /application.properties on the
 * class path (stubs/resources).
 */
public final class PropertiesUtils {

    private static final Properties PROPERTIES = new Properties();

    static {
        try (InputStream in = PropertiesUtils.class.getResourceAsStream("/application.properties")) {
            if (in != null) {
                PROPERTIES.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private PropertiesUtils() {
    }

    public static String getProperty(String key) {
        return PROPERTIES.getProperty(key);
    }

    public static String getProperty(String key, String defaultValue) {
        return PROPERTIES.getProperty(key, defaultValue);
    }
}
