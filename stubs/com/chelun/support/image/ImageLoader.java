// Replacement for the image library: loads the URL with OkHttp, decodes it with BitmapFactory off the
// main thread and sets it on the ImageView on the main thread.
package com.chelun.support.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ImageLoader {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ImageLoader() {
    }

    public static void display(Context context, ImageOptions options) {
        final ImageView imageView = options.getImageView();
        final int placeholder = options.getDisplayOption();
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
        HttpUrl url = options.getUrl() == null ? null : HttpUrl.parse(options.getUrl());
        if (url == null) {
            return;
        }
        CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // the placeholder stays
            }

            @Override
            public void onResponse(Call call, Response response) {
                Bitmap bitmap = null;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        InputStream in = body.byteStream();
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                }
                if (bitmap != null) {
                    final Bitmap result = bitmap;
                    MAIN.post(() -> imageView.setImageBitmap(result));
                }
            }
        });
    }
}
