// Replacement for the obfuscated privacy consent flag (privacy.OooO00o): kept in shared preferences.
package com.chelun.support.privacy;

import android.content.Context;
import android.content.SharedPreferences;

public final class OooO00o {

    static final String PREFS = "cl_privacy";

    private static final String KEY_AGREED = "privacy_agreed";

    private OooO00o() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Whether the user has agreed to the privacy agreement. */
    public static boolean OooO0O0(Context context) {
        return prefs(context).getBoolean(KEY_AGREED, false);
    }

    /** Records the user's agreement. */
    public static void OooO0OO(Context context) {
        prefs(context).edit().putBoolean(KEY_AGREED, true).apply();
    }
}
