package com.tormeren.gameshell

import com.chelun.support.network.ApiFactory

/**
 * Skin set name and skin server address, the address worked out again on each read.
 */
object AppConstant {
    const val SKIN_SKINSET_NAME = "zcttl"

    /** The skin server lives under the app's server address (the one base-URL setting). */
    val SKIN_SKINSERVER_BASE_URL: String
        get() = ApiFactory.getBaseUrl() + "skin/"
}
