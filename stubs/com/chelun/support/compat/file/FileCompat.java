// Replacement for the file compat: points an intent at a file (FileProvider content URI on Android 7+,
// a file URI before) with read (and optionally write) permission.
package com.chelun.support.compat.file;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.chelun.support.compat.file.provider.FileUriCompat;

import java.io.File;

public final class FileCompat {

    private FileCompat() {
    }

    public static void setIntentDataAndType(Context context, File file, Intent intent, String type, boolean writeAble) {
        if (Build.VERSION.SDK_INT >= 24) {
            Uri uri = FileUriCompat.getUriForFile(context, file);
            intent.setDataAndType(uri, type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAble) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            intent.setDataAndType(Uri.fromFile(file), type);
        }
    }
}
