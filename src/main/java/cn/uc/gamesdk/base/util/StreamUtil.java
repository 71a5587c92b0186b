/*
 * Closes any Closeable, skipping null and swallowing the IOException that close may throw.
 */
package cn.uc.gamesdk.base.util;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtil {
    public static void closeQuietly(Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
