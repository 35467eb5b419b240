/*
 * Helpers for page urls, all built on android.net.Uri. removeQueryParameter drops one parameter
 * while keeping the others in their original encoded form. appendCommonParams adds os, app version
 * and channel only where each is absent. isValidUrl accepts only http(s) urls with a host, and
 * appendCommonParams leaves any other url unchanged.
 */
package com.tormeren.gameshell.web;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tormeren.gameshell.CustomApplication;

/**
 * 网页地址工具：去掉某个参数、加上公共参数、检查地址。
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /** The url without the query parameter called name (the rest of it unchanged); null when url is empty. */
    public static String removeQueryParameter(String url, String name) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String query = uri.getEncodedQuery();
        // Opaque urls such as mailto:, urls without a query, and an empty name all return the url
        // untouched.
        if (!uri.isHierarchical() || query == null || TextUtils.isEmpty(name)) {
            return url;
        }
        StringBuilder kept = new StringBuilder();
        // Works on the encoded query so the kept pairs keep their exact encoding, and only the key
        // is decoded for the comparison. E.g. removing "token" from "a=1&token=x&b=%20" gives
        // "a=1&b=%20".
        for (String pair : query.split("&")) {
            int index = pair.indexOf('=');
            String key = Uri.decode(index < 0 ? pair : pair.substring(0, index));
            if (name.equals(key)) {
                continue;
            }
            if (kept.length() > 0) {
                kept.append('&');
            }
            kept.append(pair);
        }
        // If every pair was removed, the query is cleared so no bare "?" is left.
        return uri.buildUpon().encodedQuery(kept.length() > 0 ? kept.toString() : null).build().toString();
    }

    /** Adds the app's common parameters (os, app version, channel) to an http(s) url that lacks them. */
    public static String appendCommonParams(Context context, String url) {
        if (!isValidUrl(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        appendIfMissing(uri, builder, "os", "android");
        appendIfMissing(uri, builder, "app_version", CustomApplication.getAppVersion());
        appendIfMissing(uri, builder, "app_channel", CustomApplication.getChannel());
        return builder.build().toString();
    }

    private static void appendIfMissing(Uri uri, Uri.Builder builder, String name, String value) {
        // A parameter already present counts as present even with an empty value; an empty value
        // to add is skipped.
        if (uri.getQueryParameter(name) == null && !TextUtils.isEmpty(value)) {
            builder.appendQueryParameter(name, value);
        }
    }

    /** True for an http or https url with a host. */
    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && !TextUtils.isEmpty(uri.getHost());
    }
}
