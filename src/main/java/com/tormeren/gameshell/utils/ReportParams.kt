package com.tormeren.gameshell.utils

import android.content.Context
import com.google.gson.Gson
import com.tormeren.gameshell.CustomApplication

/**
 * The parameters of a report or task request: the app's common ones (package, version, channel)
 * plus those put in. A null value is kept as "", so every key put in is sent.
 */
class ReportParams(context: Context) {
    /**
     * Insertion order is kept: the common parameters first, then others as put. Putting an
     * existing key, including a common one, replaces its value and keeps its place.
     */
    private val params = LinkedHashMap<String, String>()

    init {
        params["package"] = context.packageName
        params["app_version"] = CustomApplication.appVersion
        params["channel"] = CustomApplication.channel
    }

    fun put(key: String, value: String?) {
        params[key] = value ?: ""
    }

    fun putString(key: String, value: String?) {
        put(key, value)
    }

    fun putLong(key: String, value: Long) {
        put(key, value.toString())
    }

    fun setTimestamp(ts: Long) {
        putLong("ts", ts)
    }

    /** All parameters, e.g. for a Retrofit @QueryMap. */
    fun build(): Map<String, String> = LinkedHashMap(params)

    /**
     * Gives one flat JSON object of string values, in the same order.
     */
    fun toJson(): String = Gson().toJson(params)
}
