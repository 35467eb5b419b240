// Stand-in for the ad SDK's ad-link resolver (ads are not rebuilt). Rule of this stand-in: an ad link is
// an http(s) URL that carries the query parameter cl_ad_link=1; resolving it answers the URL in its
// download_url query parameter, or fails when that parameter is missing or empty. The answer is posted
// to the main thread, as the real resolution arrives later.
package com.chelun.support.ad.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chelun.support.ad.callback.AdLinkCallback;
import com.chelun.support.ad.model.AdDownloadModel;

public class AdLinkUtils {

    public static boolean isAdLink(String url) {
        Uri uri = parse(url);
        return uri != null && "1".equals(uri.getQueryParameter("cl_ad_link"));
    }

    public static void resolve(String url, final AdLinkCallback callback) {
        Uri uri = isAdLink(url) ? parse(url) : null;
        final String downloadUrl = uri == null ? null : uri.getQueryParameter("download_url");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(downloadUrl)) {
                    callback.onFailure();
                } else {
                    callback.onSuccess(new AdDownloadModel(downloadUrl));
                }
            }
        });
    }

    private static Uri parse(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!uri.isHierarchical() || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return null;
        }
        return uri;
    }
}
