package com.tormeren.gameshell.utils

/** The app's "snd" ID, created on the first start and kept in the app's preferences. */
object SndIdProvider : StoredIdProvider("snd_id") {
    /** Null until initialize has run. */
    @JvmStatic
    fun getSndId(): String? = id
}
