package com.tormeren.gameshell.model

/**
 * 不带数据的接口返回：code 为 0 表示成功
 */
class BaseResult(
    var code: Int = 0,
    var msg: String? = null
)
