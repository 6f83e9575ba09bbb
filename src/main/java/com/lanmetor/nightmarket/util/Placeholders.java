package com.lanmetor.nightmarket.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * "{name}" to value pairs for lang texts, applied in the order they were added.
 */
public final class Placeholders {

    private final Map<String, String> values = new LinkedHashMap<>();

    private Placeholders() {
    }

    public static Placeholders empty() {
        return new Placeholders();
    }

    public static Placeholders of(String key, String value) {
        return empty().and(key, value);
    }

    public Placeholders and(String key, String value) {
        values.put(key, value);
        return this;
    }

    public Map<String, String> asMap() {
        return Collections.unmodifiableMap(values);
    }
}
