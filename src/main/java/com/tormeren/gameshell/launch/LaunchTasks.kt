package com.tormeren.gameshell.launch

import com.chelun.support.prefs.PreferenceProvider
import com.tormeren.gameshell.CustomApplication

/** The last start-up step after the SDKs are set up: counts the starts in the app's preferences. */
object LaunchTasks {
    private const val KEY_LAUNCH_COUNT = "launch_count"

    @JvmStatic
    fun execute() {
        val prefs = PreferenceProvider.getPreferences(CustomApplication.app)
        // With no stored count the first start stores 1. apply saves in the background.
        prefs.edit().putInt(KEY_LAUNCH_COUNT, prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1).apply()
    }
}
