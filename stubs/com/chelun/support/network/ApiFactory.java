// Replacement for the network library: builds Retrofit services on one shared OkHttp client,
// against the app's API base URL (the one setting: system property app.api.base_url, else the
// string resource api_base_url).
package com.chelun.support.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class ApiFactory {
    public static final String BASE_URL_PROPERTY = "app.api.base_url";

    private static volatile Context context;
    private static OkHttpClient client;
    private static Gson gson;

    private ApiFactory() {
    }

    /** Set by the network setup (NetworkConfig.init) with the client and Gson it built. */
    public static synchronized void configure(Context appContext, OkHttpClient okHttpClient, Gson appGson) {
        context = appContext;
        client = okHttpClient;
        gson = appGson;
    }

    /** The one shared client: the configured one, or a plain one before the network setup ran. */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    private static synchronized Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }
        return gson;
    }

    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        Context ctx = context;
        if ((url == null || url.isEmpty()) && ctx != null) {
            url = ctx.getString(ctx.getResources().getIdentifier("api_base_url", "string", ctx.getPackageName()));
        }
        return url;
    }

    public static <T> T create(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .client(getClient())
                // answers come back on the main thread, as on Android
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                // Call<String> takes the body as text; everything else is JSON through the app's Gson
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(getGson()))
                .build()
                .create(service);
    }
}
