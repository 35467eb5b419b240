// Stand-in for the device-fingerprint SDK (not rebuilt): keeps the key it is given and answers
// getQueryID through its callback with a device-query id taken from ANDROID_ID, or from a UUID that it
// generates once and keeps in its own preferences when ANDROID_ID is missing.
package cn.shuzilm.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Main {

    /** The callback of {@link #getQueryID}; gets the device-query id. */
    public interface Listener {
        void handler(String id);
    }

    private static final String PREFS = "shuzilm_stand_in";
    private static final String KEY_ID = "query_id";

    private static volatile String key;
    private static volatile String lastChannel;
    private static volatile String lastMessage;

    public static void init(Context context, String key) {
        Main.key = key;
    }

    /**
     * Answers through listener, posted to the main thread, with the device-query id.
     */
    public static void getQueryID(Context context, String channel, String message, int flag, final Listener listener) {
        lastChannel = channel;
        lastMessage = message;
        final String id = queryId(context.getApplicationContext());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.handler(id);
                }
            }
        });
    }

    private static String queryId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId)) {
            return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
