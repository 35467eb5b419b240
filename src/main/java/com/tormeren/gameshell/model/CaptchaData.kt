package com.tormeren.gameshell.model

/**
 * 验证码：图片地址和对应的票据
 */
class CaptchaData(
    var url: String? = null,
    var api_ticket: String? = null
)
