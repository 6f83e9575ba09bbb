package com.lanmetor.nightmarket.util;

/**
 * Parseo de duraciones tipo "12h", "7d", "30m" (también acepta segundos
 * sin sufijo). Devuelve los segundos en long, {@code 0L} si la cadena
 * representa "permanente", o {@code -1L} si no se reconoce.
 */
public final class DurationUtil {

    private DurationUtil() {
    }

    public static long parseSeconds(String input) {
        if (input == null) {
            return -1L;
        }
        String s = input.trim().toLowerCase();
        if (s.isEmpty()) {
            return -1L;
        }
        // These words mean permanent and return 0, before any suffix handling.
        if (s.equals("0") || s.equals("perm") || s.equals("permanent")) {
            // 0 = permanente
            return 0L;
        }
        // Only the last character is checked for a unit, so "1h30m" fails to parse and returns -1.
        char last = s.charAt(s.length() - 1);
        long multiplier = 1L;
        String number = s;
        switch (last) {
            case 'd':
                multiplier = 86_400L;
                number = s.substring(0, s.length() - 1);
                break;
            case 'h':
                multiplier = 3_600L;
                number = s.substring(0, s.length() - 1);
                break;
            case 'm':
                multiplier = 60L;
                number = s.substring(0, s.length() - 1);
                break;
            case 's':
                multiplier = 1L;
                number = s.substring(0, s.length() - 1);
                break;
            default:
                // sin sufijo: cuenta como segundos
                break;
        }
        long value;
        try {
            // The number is trimmed again so "12 h" parses as 43200.
            value = Long.parseLong(number.trim());
        } catch (NumberFormatException ex) {
            return -1L;
        }
        // Negative input is rejected so that -1 stays the only error value.
        if (value < 0L) {
            return -1L;
        }
        // Multiplication is not checked, so huge values can overflow.
        return value * multiplier;
    }
}
