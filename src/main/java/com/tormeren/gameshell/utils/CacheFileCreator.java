/*
 * Creates a new, uniquely named empty file in the external cache, falling back to the internal
 * cache when external storage is unavailable.
 */
package com.tormeren.gameshell.utils;

import android.content.Context;

import androidx.annotation.Nullable;

import com.chelun.support.clutils.utils.LogUtils;

import java.io.File;
import java.io.IOException;

/**
 * 在应用的缓存目录（优先外部缓存）中创建新文件，例如拍照的输出文件。
 */
public final class CacheFileCreator {

    private CacheFileCreator() {
    }

    /** A new empty file with the extension ext; null when it cannot be created. */
    @Nullable
    public static File createFile(Context context, String ext) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        try {
            // ext comes without the dot. createTempFile adds a random part between prefix and
            // suffix, so two calls in the same millisecond still get distinct files, e.g.
            // IMG_<millis>_<random>.jpg for "jpg".
            return File.createTempFile("IMG_" + System.currentTimeMillis() + "_", "." + ext, dir);
        } catch (IOException e) {
            LogUtils.logThrowable(e);
            return null;
        }
    }
}
