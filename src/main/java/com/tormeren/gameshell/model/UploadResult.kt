package com.tormeren.gameshell.model

/**
 * 上传结果：服务端保存的文件名
 */
class UploadResult(
    var temp: String? = null
)
