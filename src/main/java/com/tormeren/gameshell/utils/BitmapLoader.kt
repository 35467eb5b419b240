package com.tormeren.gameshell.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Loads an image over HTTP on OkHttp's background threads and decodes it with BitmapFactory. The
 * callback runs on the main thread with the bitmap and the url it was asked for; a failed request,
 * an error status, a bad url or an undecodable body give a null bitmap.
 */
class BitmapLoader {

    private val mainHandler = Handler(Looper.getMainLooper())

    fun load(url: String?, callback: (Bitmap?, String?) -> Unit) {
        // HttpUrl.parse gives null for a non-http(s) or malformed url. The callback is still
        // posted rather than called, so it never runs inside load.
        val httpUrl = url?.let { HttpUrl.parse(it) }
        if (httpUrl == null) {
            mainHandler.post { callback(null, url) }
            return
        }
        client.newCall(Request.Builder().url(httpUrl).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callback(null, url) }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response after decoding and also on an error status.
                val bitmap = response.use {
                    val body = it.body()
                    if (it.isSuccessful && body != null) BitmapFactory.decodeStream(body.byteStream()) else null
                }
                mainHandler.post { callback(bitmap, url) }
            }
        })
    }

    private companion object {
        /**
         * Every loader shares this one client, with its connection pool and threads.
         */
        val client = OkHttpClient()
    }
}
