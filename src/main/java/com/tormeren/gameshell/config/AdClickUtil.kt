package com.tormeren.gameshell.config

import com.chelun.support.config.OnlineConfig

/** Reads one online parameter (null when the server sent none). */
object AdClickUtil {
    /**
     * Nothing is cached here. Every call asks OnlineConfig again.
     */
    @JvmStatic
    fun getConfigValue(key: String): String? = OnlineConfig.getInstance().getString(key)
}
