/*
 * Null-safe emptiness test: true for null or a zero-length string.
 */
package app.common.util;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
