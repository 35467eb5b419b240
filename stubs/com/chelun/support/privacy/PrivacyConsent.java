// Replacement for the per-site privacy consent: one flag per URL host, kept in shared preferences.
package com.chelun.support.privacy;

import android.content.Context;
import android.net.Uri;

public final class PrivacyConsent {

    private static final String KEY_PREFIX = "host_agreed_";

    private PrivacyConsent() {
    }

    public static boolean isAgreed(Context context, String url) {
        return PrivacyAgreement.prefs(context).getBoolean(KEY_PREFIX + hostOf(url), false);
    }

    public static void setAgreed(Context context, String url) {
        PrivacyAgreement.prefs(context).edit().putBoolean(KEY_PREFIX + hostOf(url), true).apply();
    }

    private static String hostOf(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        return host == null ? String.valueOf(url) : host;
    }
}
