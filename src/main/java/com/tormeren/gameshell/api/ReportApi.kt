/*
 * One Retrofit call that posts a form-encoded wake-up report to report/wakeup, with the package
 * name, a time in seconds and JSON data.
 */
package com.tormeren.gameshell.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ReportApi {
    /** 唤醒上报：包名、时间（秒）和上报数据（JSON） */
    @FormUrlEncoded
    @POST("report/wakeup")
    fun reportWakeUp(
        @Field("pkg") pkg: String,
        @Field("time") time: Long,
        @Field("data") json: String
    ): Call<ResponseBody>
}
