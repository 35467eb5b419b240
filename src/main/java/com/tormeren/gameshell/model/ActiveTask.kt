package com.tormeren.gameshell.model

/**
 * 活动任务：bundle 为任务应用的包名，status 为 "0" 待领取、"1" 已领取、"2" 已完成
 */
class ActiveTask(
    var id: String? = null,
    var status: String? = null,
    var bundle: String? = null,
    var download_url: String? = null,
    var nick_name: String? = null,
    var avatar: String? = null,
    var app_icon_url: String? = null,
    var app_name: String? = null,
    var title: String? = null,
    var sub_title: String? = null,
    var image_url: String? = null
) {
    /** 任务的应用已安装 */
    val isInstalled: Boolean
        get() = isPackageInstalled(bundle)
}
