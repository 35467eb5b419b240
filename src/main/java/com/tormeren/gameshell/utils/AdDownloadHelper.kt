package com.tormeren.gameshell.utils

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.tormeren.gameshell.service.download.DownloadCenter
import java.io.File

/**
 * 广告应用下载：通过 DownloadCenter 下载，下载完成的 apk 弹出安装界面。
 */
object AdDownloadHelper {

    const val STATUS_DOWNLOADING = 1
    const val STATUS_COMPLETE = 2
    const val STATUS_FAILED = 3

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
        val appContext = context.applicationContext
        DownloadCenter.download(context, url, object : DownloadCenter.Listener {
            override fun onProgress(url: String, percent: Int) {
                callback.onDownloadStateChanged(DownloadState(STATUS_DOWNLOADING, percent))
            }

            override fun onComplete(url: String, file: File) {
                callback.onDownloadStateChanged(DownloadState(STATUS_COMPLETE, 100))
                if (file.name.endsWith(".apk")) {
                    install(appContext, file)
                }
            }

            override fun onFailed(url: String, error: Throwable) {
                callback.onDownloadStateChanged(DownloadState(STATUS_FAILED, 0))
            }
        })
    }

    // 通过 FileProvider 把 apk 交给系统安装器
    private fun install(context: Context, file: File) {
        kotlin.runCatching {
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(intent)
        }
    }
}
