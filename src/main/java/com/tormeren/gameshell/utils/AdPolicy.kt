package com.tormeren.gameshell.utils

import com.tormeren.gameshell.config.AdClickUtil

/** Whether ads may show: the online parameter "ad_enable" ("0" turns them off; no value leaves them on). */
object AdPolicy {
    /**
     * Volatile, so threads that only read see a value set on another thread.
     */
    @Volatile
    var adEnabled = true
        private set

    @JvmStatic
    fun initialize() {
        // Any value but "0", including null, leaves ads on.
        adEnabled = AdClickUtil.getConfigValue("ad_enable") != "0"
    }
}
