package com.lanmetor.nightmarket.util;

public final class NumberUtil {

    private NumberUtil() {
    }

    /** Whole numbers lose their ".0": 35.0 gives "35", while 12.5 stays "12.5". */
    public static String pretty(double value) {
        if (value == Math.rint(value) && !Double.isInfinite(value)) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }
}
