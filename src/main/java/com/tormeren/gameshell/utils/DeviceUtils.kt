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

    private var prepared = false

    private var started = false

    fun prepare() {
        if (prepared) return
        prepared = true
        Main.getQueryID(CustomApplication.app, CustomApplication.channel, "prepare", 1) { id ->
            smsId = id
        }
    }

    fun start() {
        if (started) return
        started = true
        Main.getQueryID(CustomApplication.app, CustomApplication.channel, "start", 1) { id ->
            sdid = id
        }
    }

    @JvmStatic
    fun getSmsId(): String? = smsId

    @JvmStatic
    fun getSDID(): String? = sdid
}
