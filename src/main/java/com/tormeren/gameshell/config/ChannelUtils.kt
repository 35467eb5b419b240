package com.tormeren.gameshell.config

object ChannelUtils {
    /**
     * Exact, case-sensitive match. null is never a debug channel.
     */
    private val DEBUG_CHANNELS = setOf("debug", "test", "dev")

    /** The channels of in-house builds. */
    @JvmStatic
    fun isDebugChannel(channel: String?): Boolean = channel in DEBUG_CHANNELS
}
