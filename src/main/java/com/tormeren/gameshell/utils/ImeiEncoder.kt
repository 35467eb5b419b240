package com.tormeren.gameshell.utils

import android.util.Base64

/** Encodes the IMEI for reports as Base64 of its UTF-8 bytes; no IMEI gives null. */
object ImeiEncoder {
    @JvmStatic
    fun encode(imei: String?): String? {
        if (imei.isNullOrBlank()) {
            return null
        }
        // NO_WRAP keeps the result on one line without a trailing newline.
        return Base64.encodeToString(imei.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
    }
}
