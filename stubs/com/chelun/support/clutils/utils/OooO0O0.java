// Replacement for the obfuscated clutils helper OooO0O0: the app's channel and display name.
package com.chelun.support.clutils.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class OooO0O0 {

    private OooO0O0() {
    }

    /** The channel (manifest meta-data CHANNEL). */
    public static String OooO0O0(Context context) {
        return AndroidUtils.getChannel(context);
    }

    /** The app name: manifest meta-data APP_NAME, else the application label. */
    public static String OooO0Oo(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("APP_NAME") != null) {
                return String.valueOf(info.metaData.get("APP_NAME"));
            }
            return String.valueOf(pm.getApplicationLabel(info));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
