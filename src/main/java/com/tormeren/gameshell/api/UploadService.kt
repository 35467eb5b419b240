/*
 * One Retrofit call that POSTs a file body to upload, with a type query parameter, and gets back
 * the name the server saved it under.
 */
package com.tormeren.gameshell.api

import com.tormeren.gameshell.model.ApiResponse
import com.tormeren.gameshell.model.UploadResult
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface UploadService {
    /** 上传文件，返回服务端保存的文件名 */
    @POST("upload")
    fun upload(@Query("type") type: Int, @Body body: RequestBody): Call<ApiResponse<UploadResult>>
}
