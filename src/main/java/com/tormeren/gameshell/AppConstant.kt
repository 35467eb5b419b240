package com.tormeren.gameshell

import com.chelun.support.network.ApiFactory

object AppConstant {
    const val SKIN_SKINSET_NAME = "zcttl"

    /** The skin server lives under the app's server address (the one base-URL setting). */
    val SKIN_SKINSERVER_BASE_URL: String
        get() = ApiFactory.getBaseUrl() + "skin/"

    /** The home page AppActivity shows: the system property `app.home_url`, else the server's h5/home. */
    @JvmStatic
    fun homeUrl(): String = System.getProperty("app.home_url") ?: (ApiFactory.getBaseUrl() + "h5/home")
}
