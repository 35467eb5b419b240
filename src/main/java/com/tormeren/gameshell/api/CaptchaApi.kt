/*
 * Declares the Retrofit calls for the task endpoints and the captcha. Receiving an active task and
 * listing follow tasks both send the package name, extra query parameters and a timestamp. The
 * captcha call takes no arguments and returns an image url with its ticket.
 */
package com.tormeren.gameshell.api

import com.tormeren.gameshell.model.ApiResponse
import com.tormeren.gameshell.model.BaseResult
import com.tormeren.gameshell.model.CaptchaData
import com.tormeren.gameshell.model.FollowListModel
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface CaptchaApi {
    /** 领取活动任务，taskId 在 params 中 */
    @POST("task/active/receive")
    fun receiveTask(
        @Query("pkg") pkg: String?,
        @QueryMap params: Map<String, String>,
        @Query("ts") ts: Long
    ): Call<BaseResult>

    /** 任务中心列表和红包券数量 */
    @GET("task/follow/list")
    fun getFollowTaskList(
        @Query("pkg") pkg: String?,
        @QueryMap params: Map<String, String>,
        @Query("ts") ts: Long
    ): Call<ApiResponse<FollowListModel>>

    /** 新的验证码图片和票据 */
    @GET("captcha")
    fun getCaptcha(): Call<ApiResponse<CaptchaData>>
}
