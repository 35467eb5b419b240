package com.tormeren.gameshell.network

import com.tormeren.gameshell.CustomApplication
import okhttp3.Interceptor
import okhttp3.Response

/** Adds the app's common headers (version and channel) to every request. */
class NetworkInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // header replaces any value already set under these names. Both values are read again for
        // each request.
        val request = chain.request().newBuilder()
            .header("app-version", CustomApplication.appVersion)
            .header("app-channel", CustomApplication.channel)
            .build()
        return chain.proceed(request)
    }
}
