/*
 * Prepares an image for upload in three steps. It reads only the image's size, decodes it
 * downsampled by a power of two until the longest side is at most 1280, and writes that as a JPEG
 * at quality 85 into the cache's "upload" folder. When the file can't be read as an image or the
 * write fails, the original file comes back, so callers always get a file to send.
 */
package com.tormeren.gameshell.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.chelun.support.clutils.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 上传前准备图片：缩到最长边不超过 1280 像素，压成 JPEG 放到应用缓存中。
 */
public final class FileProviderUtils {

    private static final int MAX_SIDE = 1280;

    private FileProviderUtils() {
    }

    /** The image as a JPEG in the app cache; the file itself when it cannot be read as an image. */
    public static File prepareImage(Context context, File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return file;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side fits. For a 4000×3000 photo the longest
        // side goes 4000, 2000, 1000, so inSampleSize ends at 4 and the decode is about 1000×750.
        // Because only powers of two are tried, the result can be well under 1280.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return file;
        }
        File dir = new File(context.getCacheDir(), "upload");
        dir.mkdirs();
        File target = new File(dir, "upload_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return target;
        } catch (IOException e) {
            LogUtils.logThrowable(e);
            return file;
        } finally {
            // Recycled whether or not the write succeeded; the returned file no longer needs the
            // bitmap.
            bitmap.recycle();
        }
    }
}
