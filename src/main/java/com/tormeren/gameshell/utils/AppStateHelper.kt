package com.tormeren.gameshell.utils

/**
 * App-wide state flags. isUpdate tells whether the update dialog is up; the dialog clears it when
 * its view goes.
 */
object AppStateHelper {

    /**
     * JvmStatic gives Java callers static isUpdate and setUpdate methods.
     */
    @JvmStatic
    var isUpdate: Boolean = false
}
