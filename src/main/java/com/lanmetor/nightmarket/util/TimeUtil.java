/*
 * Turns remaining milliseconds into localized text built from LangManager keys, showing at most
 * two units.
 */
package com.lanmetor.nightmarket.util;

import com.lanmetor.nightmarket.lang.LangManager;

public final class TimeUtil {

    private TimeUtil() {
    }

    public static String formatDuration(LangManager lang, long millis) {
        if (millis <= 0) {
            return lang.string("time.expired", Placeholders.empty());
        }

        // Fractional seconds are dropped; 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1
        // second, rendered as days and hours only.
        long totalSeconds = millis / 1000L;
        long days = totalSeconds / 86400L;
        long hours = (totalSeconds % 86400L) / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;

        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(lang.string("time.days", Placeholders.of("value", String.valueOf(days)))).append(' ');
        }
        if (hours > 0) {
            sb.append(lang.string("time.hours", Placeholders.of("value", String.valueOf(hours)))).append(' ');
        }
        if (minutes > 0 && days == 0) {
            sb.append(lang.string("time.minutes", Placeholders.of("value", String.valueOf(minutes)))).append(' ');
        }
        // Seconds appear only when no larger unit did, as with 45,000 ms; 500 ms shows 0 seconds,
        // and 3,600,000 ms shows just the hour.
        if (sb.length() == 0) {
            sb.append(lang.string("time.seconds", Placeholders.of("value", String.valueOf(seconds))));
        }
        return sb.toString().trim();
    }
}
