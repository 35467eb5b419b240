// Replacement for the online-parameter store: holds the parameters that
// OnlineConfigClient fetched from the app's server, plus any put directly.
package com.chelun.support.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OnlineConfig {
    private static final OnlineConfig INSTANCE = new OnlineConfig();

    private final Map<String, String> values = new ConcurrentHashMap<>();

    public static OnlineConfig getInstance() {
        return INSTANCE;
    }

    /** The parameter's value, or null when the server has not given it. */
    public String getString(String key) {
        return values.get(key);
    }

    /** Sets a parameter; null removes it. */
    public void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }
}
