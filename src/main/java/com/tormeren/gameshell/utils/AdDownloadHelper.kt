/*
 * Starts an ad app's download through DownloadCenter and turns its listener calls into
 * DownloadState values for a Callback. Downloading reports the progress percent, completion
 * reports 100 and failure reports 0. A blank url returns before anything starts, so the callback
 * is never called. When the finished file ends in ".apk", it goes to LinkOpener.install after the
 * callback has been told.
 */
package com.tormeren.gameshell.utils

import android.content.Context
import com.tormeren.gameshell.service.download.DownloadCenter
import java.io.File

/**
 * 广告应用下载：通过 DownloadCenter 下载，下载完成的 apk 弹出安装界面。
 */
object AdDownloadHelper {

    const val STATUS_DOWNLOADING = 1
    const val STATUS_COMPLETE = 2
    /**
     * Private, so callers can only test for the two public codes and must treat any other status
     * as failure.
     */
    private const val STATUS_FAILED = 3

    /** One state change of a download; [progress] is in percent. */
    class DownloadState(val status: Int, val progress: Int)

    fun interface Callback {
        fun onDownloadStateChanged(state: DownloadState)
    }

    fun isDownloading(url: String?): Boolean {
        return DownloadCenter.isDownloading(url)
    }

    // 没有下载地址时什么也不做
    fun download(context: Context, url: String?, callback: Callback) {
        if (url.isNullOrBlank()) return
        // The installer is started with the application context, since completion may arrive after
        // the caller's screen is gone.
        val appContext = context.applicationContext
        DownloadCenter.download(context, url, object : DownloadCenter.Listener {
            override fun onProgress(url: String, percent: Int) {
                callback.onDownloadStateChanged(DownloadState(STATUS_DOWNLOADING, percent))
            }

            override fun onComplete(url: String, file: File) {
                callback.onDownloadStateChanged(DownloadState(STATUS_COMPLETE, 100))
                if (file.name.endsWith(".apk")) {
                    LinkOpener.install(appContext, file)
                }
            }

            override fun onFailed(url: String, error: Throwable) {
                callback.onDownloadStateChanged(DownloadState(STATUS_FAILED, 0))
            }
        })
    }
}
