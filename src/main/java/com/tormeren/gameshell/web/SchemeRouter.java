/*
 * Routes deep links whose scheme is "zcttl" or the app's package name. Host "web" opens
 * CommonBrowserActivity with the url query parameter as news_url, and host "home" brings
 * AppActivity back. A false result tells the caller the uri was not handled here.
 */
package com.tormeren.gameshell.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tormeren.gameshell.activity.AppActivity;

/**
 * 应用自己的 scheme（zcttl:// 或包名）打开应用内的页面：
 * zcttl://web?url=... 打开通用浏览器，zcttl://home 回到首页。
 */
public final class SchemeRouter {

    private static final String SCHEME = "zcttl";

    private SchemeRouter() {
    }

    /** Opens the screen the uri names; false when the uri is not one of the app's own. */
    public static boolean handle(Activity activity, Uri uri) {
        if (activity == null || uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        // Either the fixed scheme or the package name is accepted; anything else, including a null
        // scheme, is left to the caller.
        if (!SCHEME.equals(scheme) && !activity.getPackageName().equals(scheme)) {
            return false;
        }
        String host = uri.getHost();
        if ("web".equals(host)) {
            String url = uri.getQueryParameter("url");
            if (TextUtils.isEmpty(url)) {
                // A web link without a url parameter counts as not handled rather than opening an
                // empty browser.
                return false;
            }
            Intent intent = new Intent(activity, CommonBrowserActivity.class);
            intent.putExtra("news_url", url);
            activity.startActivity(intent);
            return true;
        }
        if ("home".equals(host)) {
            Intent intent = new Intent(activity, AppActivity.class);
            // CLEAR_TOP finishes the screens above an existing AppActivity in the task, so the
            // home screen returns to the front instead of being stacked again.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            return true;
        }
        return false;
    }
}
