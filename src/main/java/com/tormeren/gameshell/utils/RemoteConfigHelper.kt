package com.tormeren.gameshell.utils

import android.content.Context

/**
 * Applies newly fetched online parameters to the settings read from them outside AppConfig (whose
 * own reload covers the skin flags): the ad policy.
 */
object RemoteConfigHelper {
    @JvmStatic
    fun update(@Suppress("UNUSED_PARAMETER") app: Context) {
        // Reloads ad_enable so a newly fetched value applies without a restart; app is not used.
        AdPolicy.initialize()
    }
}
