package com.tormeren.gameshell.utils

import android.content.Context

/** Keeps the application context that the app's services use once consent is given. */
object ServiceHelper {
    @Volatile
    private var context: Context? = null

    @JvmStatic
    fun initService(ctx: Context) {
        // Only the application context is held, so no activity is kept alive.
        context = ctx.applicationContext
    }
}
