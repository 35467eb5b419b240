package com.tormeren.gameshell.model

/**
 * 接口通用返回：code 为 0 表示成功，msg 为提示信息，data 为数据
 */
class ApiResponse<T>(
    var code: Int = 0,
    var msg: String? = null,
    // Java reads the field directly as well as through getData()
    @JvmField var data: T? = null
) {
    fun getData(): T? = data
}
