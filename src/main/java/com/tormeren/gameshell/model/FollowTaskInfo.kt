/*
 * Model of a task-center task, with helpers that map its numeric status to FollowTaskStatus, ask
 * the package manager whether its app is installed, and launch that app.
 */
package com.tormeren.gameshell.model

import android.content.Intent
import android.content.pm.PackageManager
import com.tormeren.gameshell.CustomApplication

/**
 * 任务中心的任务
 */
class FollowTaskInfo(
    var id: String? = null,
    var app_name: String? = null,
    var status: Int = 0,
    var ad_download_url: String? = null,
    var package_name: String? = null
) {

    val followTaskStatus: FollowTaskStatus
        get() = FollowTaskStatus.of(status)

    /** 任务的应用已安装 */
    val isFileInstall: Boolean
        get() = isPackageInstalled(package_name)

    /** 打开任务的应用 */
    fun startApp() {
        val context = CustomApplication.app
        // With no package name, or no launch intent for it, the call returns without starting
        // anything.
        val intent = package_name?.let { context.packageManager.getLaunchIntentForPackage(it) } ?: return
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

internal fun isPackageInstalled(packageName: String?): Boolean {
    if (packageName.isNullOrEmpty()) return false
    return try {
        // getPackageInfo throws NameNotFoundException for an absent package, and that exception
        // becomes the not-installed answer.
        CustomApplication.app.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
