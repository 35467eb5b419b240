package com.tormeren.gameshell

import com.tormeren.gameshell.config.AdClickUtil

/**
 * Skin flags from the online parameters. [reload] re-reads them when the parameters arrive and
 * hands them on to the skin library through [AppBootstrap.refreshSkinConfig].
 */
object AppConfig {
    var enableChangeSkin = false
        private set
    var globalChangeSkin = false
        private set
    var defaultSkinPrefix = ""
        private set
    var colorStatusBarView = false
        private set

    /**
     * Runs on first use of the object, so the flags hold values before reload is ever called.
     */
    init {
        read()
    }

    fun reload() {
        read()
        // Runs after read, so the skin library is handed the new values and not the previous ones.
        AppBootstrap.refreshSkinConfig()
    }

    private fun read() {
        enableChangeSkin = flag("enable_change_skin")
        globalChangeSkin = flag("global_change_skin")
        // No value gives an empty prefix, never null.
        defaultSkinPrefix = AdClickUtil.getConfigValue("default_skin_prefix") ?: ""
        colorStatusBarView = flag("color_status_bar_view")
    }

    // "1" or "true" switches a flag on; anything else, or no value, leaves it off.
    private fun flag(key: String): Boolean {
        val value = AdClickUtil.getConfigValue(key)
        return value == "1" || value == "true"
    }
}
