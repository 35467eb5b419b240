/*
 * Has two jobs. openLink downloads a url through DownloadCenter; if that url is already
 * downloading, it only shows a toast. When done, it hands an .apk to install, or toasts that the
 * download finished or failed. saveImage writes an image from a data: url or an http(s) url into a
 * pictures folder on its own thread, and reports the outcome on the main thread. install is also
 * used by AdDownloadHelper. The OkHttp client is created on the first image download and reused
 * after that.
 */
package com.tormeren.gameshell.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;

import com.tormeren.gameshell.service.download.DownloadCenter;
import com.chelun.libraries.clui.tips.CLToast;
import com.chelun.support.clutils.utils.LogUtils;
import com.chelun.support.compat.file.provider.FileUriCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 打开下载链接（通过 DownloadCenter 下载，apk 下载完成后弹出安装界面），保存网页中的图片。
 */
public final class LinkOpener {

    /**
     * Brings saveImage outcomes back to the main thread, where the Activity check and the toast
     * run.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static OkHttpClient client;

    private LinkOpener() {
    }

    /** Downloads url (title names it in the messages); a downloaded .apk gets the install prompt. */
    public static void openLink(Context context, String url, String title) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        // With no title, the messages call the item a generic file.
        final String name = TextUtils.isEmpty(title) ? "文件" : title;
        // A second request for a url already in progress only shows a toast; it starts no new
        // download and attaches no new listener.
        if (DownloadCenter.isDownloading(url)) {
            CLToast.show(appContext, name + "正在下载中");
            return;
        }
        DownloadCenter.download(appContext, url, new DownloadCenter.Listener() {
            @Override
            public void onProgress(@NonNull String url, int percent) {
            }

            @Override
            public void onComplete(@NonNull String url, @NonNull File file) {
                // An .apk goes straight to the installer without a toast; any other file only
                // reports that it finished and stays where DownloadCenter put it.
                if (file.getName().endsWith(".apk")) {
                    install(appContext, file);
                } else {
                    CLToast.show(appContext, name + "下载完成");
                }
            }

            @Override
            public void onFailed(@NonNull String url, @NonNull Throwable error) {
                CLToast.show(appContext, name + "下载失败");
            }
        });
    }

    /** Hands a downloaded .apk to the system installer. */
    static void install(Context context, File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Exposes the file through a content uri from FileUriCompat, with read permission
            // granted to the installer. NEW_TASK is needed because context may be the application
            // context.
            intent.setDataAndType(FileUriCompat.getUriForFile(context, file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as no app handling the intent, is only logged; the caller is not
            // told.
            LogUtils.logThrowable(e);
        }
    }

    /**
     * Saves the image at url (http/https, or a data: url) into the app's pictures folder, on a
     * background thread; the outcome is shown in host while it is still there.
     */
    public static void saveImage(Context context, String url, WeakReference<Activity> host) {
        final Context appContext = context.getApplicationContext();
        // Network and file work run on a plain thread named "save-image". Exceptions there are
        // logged and end as a null file, so the user sees the failure toast.
        new Thread(() -> {
            File saved = null;
            try {
                // A url that is neither data: nor http(s) leaves saved null and also ends in the
                // failure toast.
                if (URLUtil.isDataUrl(url)) {
                    saved = saveDataUrl(appContext, url);
                } else if (URLUtil.isNetworkUrl(url)) {
                    saved = download(appContext, url);
                }
            } catch (Exception e) {
                LogUtils.logThrowable(e);
            }
            final File file = saved;
            mainHandler.post(() -> {
                // host is a WeakReference so the thread does not keep the Activity alive; if it is
                // gone or finishing, no toast is shown.
                Activity activity = host == null ? null : host.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                if (file == null) {
                    CLToast.show(activity, "保存失败");
                } else {
                    CLToast.show(activity, "图片已保存到" + file.getParent());
                }
            });
        }, "save-image").start();
    }

    // data:[<mime>][;base64],<data>
    private static File saveDataUrl(Context context, String url) throws IOException {
        // Splits "data:<meta>,<payload>". For example, "data:image/png;base64,AAAA" gives meta
        // "image/png;base64" and payload "AAAA". Without a comma there is nothing to save.
        int comma = url.indexOf(',');
        if (comma < 0) {
            return null;
        }
        String meta = url.substring("data:".length(), comma);
        String data = url.substring(comma + 1);
        byte[] bytes;
        // A base64 payload is decoded and the marker stripped, so meta ends as the bare mime type.
        // Otherwise the payload is percent-decoded text saved as its UTF-8 bytes.
        if (meta.endsWith(";base64")) {
            bytes = Base64.decode(data, Base64.DEFAULT);
            meta = meta.substring(0, meta.length() - ";base64".length());
        } else {
            bytes = Uri.decode(data).getBytes("UTF-8");
        }
        // An empty payload writes no file and counts as a failure.
        if (bytes.length == 0) {
            return null;
        }
        File file = newPictureFile(context, extensionOf(meta));
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private static File download(Context context, String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            // Only type and subtype are kept, dropping parameters such as charset; e.g.
            // "image/png" maps to png.
            String mimeType = body.contentType() == null ? null
                    : body.contentType().type() + "/" + body.contentType().subtype();
            File file = newPictureFile(context, extensionOf(mimeType));
            try (OutputStream out = new FileOutputStream(file)) {
                // bytes() reads the whole response into memory before it is written.
                out.write(body.bytes());
            }
            return file;
        }
    }

    /**
     * Synchronized so concurrent save threads create only one client.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private static String extensionOf(String mimeType) {
        // A missing or unknown mime type falls back to "jpg"; e.g. a data url with an empty meta
        // saves as .jpg.
        String ext = TextUtils.isEmpty(mimeType) ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return TextUtils.isEmpty(ext) ? "jpg" : ext;
    }

    private static File newPictureFile(Context context, String ext) {
        // Uses the app-specific external pictures folder when available, else a Pictures folder
        // under the app's internal files.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        // mkdirs creates the folder on first use; file names are IMG_<millis>.<ext>.
        return new File(dir, "IMG_" + System.currentTimeMillis() + "." + ext);
    }
}
