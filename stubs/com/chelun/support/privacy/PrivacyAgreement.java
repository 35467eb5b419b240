// Replacement for the privacy consent flag: kept in shared preferences.
package com.chelun.support.privacy;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrivacyAgreement {

    static final String PREFS = "cl_privacy";

    private static final String KEY_AGREED = "privacy_agreed";

    private PrivacyAgreement() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether the user has agreed to the privacy agreement. */
    public static boolean isAgreed(Context context) {
        return prefs(context).getBoolean(KEY_AGREED, false);
    }

    /** Records the user's agreement. */
    public static void setAgreed(Context context) {
        prefs(context).edit().putBoolean(KEY_AGREED, true).apply();
    }
}
