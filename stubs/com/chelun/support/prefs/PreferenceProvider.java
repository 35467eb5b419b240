// Replacement for the prefs library: the app's shared preferences file "cl_preferences".
package com.chelun.support.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceProvider {

    public static final String NAME = "cl_preferences";

    private PreferenceProvider() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
