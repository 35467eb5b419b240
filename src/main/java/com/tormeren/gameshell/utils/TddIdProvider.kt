package com.tormeren.gameshell.utils

/** The app's "tdd" ID, created on the first start and kept in the app's preferences. */
object TddIdProvider : StoredIdProvider("tdd_id") {
    /** Null until initialize has run. */
    @JvmStatic
    fun getTddId(): String? = id
}
