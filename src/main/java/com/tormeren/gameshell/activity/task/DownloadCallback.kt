/*
 * Shows the given view while AdDownloadHelper reports a download in progress, and hides it (GONE)
 * for every other status.
 */
package com.tormeren.gameshell.activity.task

import android.content.Context
import android.view.View
import com.tormeren.gameshell.utils.AdDownloadHelper
import com.chelun.support.clutils.utils.ActivityUtils

/**
 * 下载中的提示：下载进行时显示，完成或失败后隐藏
 */
class DownloadCallback(private val context: Context, private val view: View) : AdDownloadHelper.Callback {

    override fun onDownloadStateChanged(state: AdDownloadHelper.DownloadState) {
        // State changes that arrive after the host is destroyed are ignored.
        if (ActivityUtils.isDestroyed(context)) return
        if (state.status == AdDownloadHelper.STATUS_DOWNLOADING) {
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }
}
