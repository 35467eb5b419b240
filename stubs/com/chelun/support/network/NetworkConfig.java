// Replacement for the network setup: configures the one OkHttp client (with the app's
// interceptors) and the Gson (with the app's type adapters) that ApiFactory's services use.
package com.chelun.support.network;

import android.content.Context;

import com.google.gson.GsonBuilder;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class NetworkConfig {

    /**
     * @param environment the app's environment; the server address does not depend on it here
     *                    (it is the one setting ApiFactory reads)
     * @param interceptors    network interceptors for every call of the shared client
     * @param apiInterceptors network interceptors for the API calls (these go through the same client)
     */
    public static void init(Context context, int environment, List<Interceptor> interceptors,
                            List<Interceptor> apiInterceptors, GsonBuilder gsonBuilder) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        for (Interceptor interceptor : interceptors) {
            builder.addNetworkInterceptor(interceptor);
        }
        for (Interceptor interceptor : apiInterceptors) {
            builder.addNetworkInterceptor(interceptor);
        }
        ApiFactory.configure(context.getApplicationContext(), builder.build(), gsonBuilder.create());
    }
}
