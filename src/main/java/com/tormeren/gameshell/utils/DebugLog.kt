package com.tormeren.gameshell.utils

import android.util.Log
import com.tormeren.gameshell.CustomApplication
import com.tormeren.gameshell.config.ChannelUtils

/** Logs only on debug builds: a debug channel or the test environment. */
object DebugLog {
    private const val TAG = "gameshell"

    @JvmStatic
    fun log(msg: String) {
        // Checked on each call, so a change of environment or channel applies at once.
        if (CustomApplication.environment == 2 || ChannelUtils.isDebugChannel(CustomApplication.channel)) {
            Log.d(TAG, msg)
        }
    }
}
