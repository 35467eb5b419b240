// Replacement for the device-UUID helper: a random UUID made once per install and
// kept in the app's preferences.
package com.chelun.support.clutils.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class DeviceUuid {

    private static final String KEY_UUID = "cl_device_uuid";

    private static DeviceUuid instance;

    private final SharedPreferences preferences;

    private DeviceUuid(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("cl_device", Context.MODE_PRIVATE);
    }

    public static synchronized DeviceUuid getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceUuid(context);
        }
        return instance;
    }

    /** The device UUID, created on first use. */
    public synchronized UUID getUuid() {
        String stored = preferences.getString(KEY_UUID, null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_UUID, stored).apply();
        }
        return UUID.fromString(stored);
    }
}
