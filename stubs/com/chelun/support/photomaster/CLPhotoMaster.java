// Replacement for the photo library: takes a photo (ACTION_IMAGE_CAPTURE into a cache file) or picks
// photos (ACTION_GET_CONTENT) for a Fragment, and turns the activity result into file paths given to
// its Callback (picked content is copied into cache files; with compress, photos are re-encoded as JPEG,
// scaled down until they fit the max size in KB when one is set). No crop screen is shown: the whole photo
// is returned. The fragment must hand its activity results to handleResult.
package com.chelun.support.photomaster;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.chelun.support.compat.file.provider.FileUriCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class CLPhotoMaster {

    public static final int REQUEST_TAKE = 0x3101;
    public static final int REQUEST_PICK = 0x3102;

    /** Gets the outcome of a take or pick. */
    public interface Callback {
        void onPhotos(List<String> paths);

        void onError(Throwable t);

        void onCancel();
    }

    private final Fragment fragment;
    private final Callback callback;

    private File cameraFile;
    private int maxCount = 1;
    private CLPMCompressOptions compress;

    public CLPhotoMaster(Fragment fragment, Callback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    public CLPMCameraOptions.Builder takePhoto() {
        return new CLPMCameraOptions.Builder(this);
    }

    public CLPMPickPhotoOptions.Builder pickPhoto() {
        return new CLPMPickPhotoOptions.Builder(this);
    }

    void startCamera(CLPMCompressOptions compress) {
        this.maxCount = 1;
        this.compress = compress;
        try {
            Context context = fragment.requireContext();
            File file = newFile(context, "jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriCompat.getUriForFile(context, file));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraFile = file;
            fragment.startActivityForResult(intent, REQUEST_TAKE);
        } catch (Exception e) {
            cameraFile = null;
            callback.onError(e);
        }
    }

    void startPick(CLPMPickPhotoOptions options, CLPMCompressOptions compress) {
        this.maxCount = Math.max(1, options.getMaxCount());
        this.compress = compress;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        if (maxCount > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        try {
            fragment.startActivityForResult(intent, REQUEST_PICK);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * Takes an activity result: false when requestCode is not one of this class's; otherwise the
     * callback gets the photos' paths, onCancel (result not OK / nothing picked) or onError.
     */
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_TAKE && requestCode != REQUEST_PICK) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            cameraFile = null;
            callback.onCancel();
            return true;
        }
        try {
            List<String> paths = new ArrayList<>();
            if (requestCode == REQUEST_TAKE) {
                File file = cameraFile;
                cameraFile = null;
                if (file == null || !file.isFile() || file.length() == 0) {
                    callback.onError(new IOException("the camera wrote no photo"));
                    return true;
                }
                paths.add(finish(file));
            } else {
                Context context = fragment.requireContext();
                for (Uri uri : pickedUris(data)) {
                    if (paths.size() >= maxCount) {
                        break;
                    }
                    paths.add(finish(copy(context, uri)));
                }
                if (paths.isEmpty()) {
                    callback.onCancel();
                    return true;
                }
            }
            callback.onPhotos(paths);
        } catch (Exception e) {
            callback.onError(e);
        }
        return true;
    }

    private static List<Uri> pickedUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    private static File copy(Context context, Uri uri) throws IOException {
        File file = newFile(context, "jpg");
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) && uri.getPath() != null) {
            try (InputStream in = new java.io.FileInputStream(uri.getPath()); OutputStream out = new FileOutputStream(file)) {
                pipe(in, out);
            }
            return file;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("cannot read " + uri);
            }
            pipe(in, out);
        }
        return file;
    }

    private static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

    private String finish(File file) throws IOException {
        if (compress == null) {
            return file.getAbsolutePath();
        }
        return compress(file, compress.getMaxSize()).getAbsolutePath();
    }

    /** Re-encodes as JPEG (quality 80); with maxSizeKb > 0 scales down until it fits. Undecodable: as is. */
    private File compress(File source, int maxSizeKb) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return source;
        }
        long limit = maxSizeKb > 0 ? maxSizeKb * 1024L : Long.MAX_VALUE;
        int sample = 1;
        byte[] bytes = null;
        while (true) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
            if (bitmap == null) {
                return source;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            bitmap.recycle();
            bytes = out.toByteArray();
            if (bytes.length <= limit || width <= 1 || height <= 1) {
                break;
            }
            sample *= 2;
        }
        File target = newFile(fragment.requireContext(), "jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            out.write(bytes);
        }
        return target;
    }

    private static File newFile(Context context, String extension) throws IOException {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "photomaster");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return File.createTempFile("IMG_", "." + extension, dir);
    }
}
