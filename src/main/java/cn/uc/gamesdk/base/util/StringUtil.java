/*
 * Null-tolerant string equality in which two nulls count as equal.
 */
package cn.uc.gamesdk.base.util;

public class StringUtil {
    public static boolean isSame(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
