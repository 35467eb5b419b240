package com.tormeren.gameshell.utils

import android.content.Context
import com.chelun.support.prefs.PreferenceProvider
import java.util.UUID

/** Creates the app's "snd" ID on the first start, keeps it in the app's preferences and hands it out. */
object SndIdProvider {
    private const val KEY = "snd_id"

    @Volatile
    private var id: String? = null

    @JvmStatic
    fun initialize(context: Context) {
        val prefs = PreferenceProvider.getPreferences(context)
        var stored = prefs.getString(KEY, null)
        if (stored == null) {
            stored = UUID.randomUUID().toString()
            prefs.edit().putString(KEY, stored).apply()
        }
        id = stored
    }

    /** Null until [initialize] has run. */
    @JvmStatic
    fun getSndId(): String? = id
}
