// Replacement for the clutils IOUtils: closes without throwing.
package com.chelun.support.clutils.utils;

import java.io.Closeable;

public final class IOUtils {

    private IOUtils() {
    }

    /** Closes a Cursor, stream or other Closeable; null and close errors are ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            // quietly
        }
    }
}
