package com.dalroro.sdk.bridge.utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Number formatting for values a page sends.
 */
public class NumberUtil {

    /**
     * A copy of map for use as request parameters: a whole floating-point number is written
     * without its fraction (1.0 becomes "1"), other floating-point numbers in plain notation, and
     * every other value is kept as it is.
     */
    public static Map<String, Object> formatMap(Map map) {
        Map<String, Object> result = new HashMap<>();
        if (map == null) {
            return result;
        }
        for (Object key : map.keySet()) {
            Object value = map.get(key);
            if (value instanceof Double || value instanceof Float) {
                double d = ((Number) value).doubleValue();
                if (!Double.isNaN(d) && !Double.isInfinite(d)) {
                    value = BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
                }
            }
            result.put(String.valueOf(key), value);
        }
        return result;
    }
}
