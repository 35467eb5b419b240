package com.tormeren.gameshell.analytics

import android.os.SystemClock

/**
 * Decides whether a Back press finishes the activity directly (BaseActivity.onBackPressed).
 * A second Back within [DOUBLE_PRESS_MS] of the previous one means the user wants out, so the
 * screen finishes at once instead of going through the default back handling again.
 */
object BackPressGuard {
    private const val DOUBLE_PRESS_MS = 800L

    private var lastPress = 0L

    @JvmStatic
    fun shouldFinish(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // The very first press (lastPress 0) never finishes. Presses at 1000 and 1500 ms: the
        // second finishes.
        val quick = lastPress != 0L && now - lastPress < DOUBLE_PRESS_MS
        // Every press starts a new window, whether it finished or not.
        lastPress = now
        return quick
    }
}
