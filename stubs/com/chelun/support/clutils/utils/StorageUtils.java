// Replacement for the clutils StorageUtils: external storage state.
package com.chelun.support.clutils.utils;

import android.os.Environment;

public final class StorageUtils {

    private StorageUtils() {
    }

    /** True when external storage is mounted (and writable, if requireWriteAccess). */
    public static boolean isStorageAvailable(boolean requireWriteAccess) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return !requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }
}
