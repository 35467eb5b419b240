// Replacement for the file-uri compat: content URIs from androidx FileProvider (authority
// "<packageName>.fileprovider", paths in res/xml/clui_file_paths.xml).
package com.chelun.support.compat.file.provider;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public final class FileUriCompat {

    private FileUriCompat() {
    }

    private static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, getAuthority(context), file);
    }
}
