// Replacement for the obfuscated device-UUID helper OooOOOO: a random UUID made once per install and
// kept in the app's preferences.
package com.chelun.support.clutils.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class OooOOOO {

    private static final String KEY_UUID = "cl_device_uuid";

    private static OooOOOO instance;

    private final SharedPreferences preferences;

    private OooOOOO(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("cl_device", Context.MODE_PRIVATE);
    }

    public static synchronized OooOOOO OooO0OO(Context context) {
        if (instance == null) {
            instance = new OooOOOO(context);
        }
        return instance;
    }

    /** The device UUID, created on first use. */
    public synchronized UUID OooO00o() {
        String stored = preferences.getString(KEY_UUID, null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_UUID, stored).apply();
        }
        return UUID.fromString(stored);
    }
}
