package com.tormeren.gameshell.utils

import android.content.Context
import com.chelun.support.prefs.PreferenceProvider
import java.util.UUID

/** Creates an ID on the first start, keeps it in the app's preferences under [key] and hands it out. */
abstract class StoredIdProvider(private val key: String) {
    @Volatile
    protected var id: String? = null

    fun initialize(context: Context) {
        val prefs = PreferenceProvider.getPreferences(context)
        var stored = prefs.getString(key, null)
        // apply writes in the background; id is set in memory at once either way.
        if (stored == null) {
            stored = UUID.randomUUID().toString()
            prefs.edit().putString(key, stored).apply()
        }
        // Later calls read the stored value, so the ID stays the same across starts.
        id = stored
    }
}
