/*
 * One Retrofit call that POSTs a body to a url the caller gives and reads the reply as a string.
 */
package com.tormeren.gameshell.api

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface HtmlService {
    /** 把页面内容提交到给定地址，返回其文本 */
    @POST
    fun postHtml(@Url url: String, @Body body: RequestBody): Call<String>
}
