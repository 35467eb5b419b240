// Replacement for the online-parameter client: fetches the app's online parameters from its
// server (GET <base>config/online?app=KEY, a JSON object) into OnlineConfig, then calls back.
package com.chelun.support.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chelun.support.network.ApiFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class OnlineConfigClient {
    private static final OnlineConfigClient INSTANCE = new OnlineConfigClient();

    /** Told on the main thread when a fetch has ended; false: it failed and the values stayed as they were. */
    public interface OnUpdateListener {
        void onUpdate(boolean updated);
    }

    public static OnlineConfigClient getInstance() {
        return INSTANCE;
    }

    /**
     * Prepares the store the app reads. Until a fetch arrives it holds the app's defaults: no value
     * (every reader falls back on its own) or what was put into OnlineConfig.
     */
    public void init() {
        OnlineConfig.getInstance();
    }

    public void fetch(Context context, String appKey, OnUpdateListener listener) {
        HttpUrl url = HttpUrl.parse(ApiFactory.getBaseUrl() + "config/online").newBuilder()
                .addQueryParameter("app", appKey)
                .build();
        ApiFactory.getClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(listener, false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                boolean updated = false;
                try {
                    if (response.isSuccessful()) {
                        JsonObject params = JsonParser.parseString(response.body().string()).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
                            JsonElement value = entry.getValue();
                            OnlineConfig.getInstance().put(entry.getKey(),
                                    value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString());
                        }
                        updated = true;
                    }
                } catch (IOException | RuntimeException e) {
                    updated = false;
                } finally {
                    response.close();
                }
                finish(listener, updated);
            }
        });
    }

    private static void finish(OnUpdateListener listener, boolean updated) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onUpdate(updated));
    }
}
