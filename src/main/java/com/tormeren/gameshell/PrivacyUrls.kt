package com.tormeren.gameshell

import com.chelun.support.network.ApiFactory

/** The agreement pages linked from the consent dialog, on the app's server. */
object PrivacyUrls {
    /**
     * Built on each call, so both follow the current base URL.
     */
    @JvmStatic
    fun userAgreementUrl(): String = ApiFactory.getBaseUrl() + "h5/agreement"

    @JvmStatic
    fun privacyPolicyUrl(): String = ApiFactory.getBaseUrl() + "h5/privacy"
}
