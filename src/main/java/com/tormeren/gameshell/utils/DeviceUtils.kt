package com.tormeren.gameshell.utils

import cn.shuzilm.core.Main
import com.tormeren.gameshell.CustomApplication

/**
 * Wraps the device-fingerprint service (cn.shuzilm.core.Main, after Main.init). [prepare] and
 * [start] each ask it once for an ID and keep the answer: [getSmsId] and [getSDID] are null until
 * the service has answered.
 */
object DeviceUtils {
    @Volatile
    private var smsId: String? = null

    @Volatile
    private var sdid: String? = null

    fun prepare() {
        // The ID comes back through the callback, not as a return value. The fields are volatile
        // so any thread reading them sees it; a later call overwrites it.
        Main.getQueryID(CustomApplication.app, CustomApplication.channel, "prepare", 1) { id ->
            smsId = id
        }
    }

    fun start() {
        Main.getQueryID(CustomApplication.app, CustomApplication.channel, "start", 1) { id ->
            sdid = id
        }
    }

    @JvmStatic
    fun getSmsId(): String? = smsId

    @JvmStatic
    fun getSDID(): String? = sdid
}
