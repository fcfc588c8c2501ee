package com.lanmedex.common_data.service

import com.lanmedex.common_base.net.HttpResult
import com.lanmedex.common_data.bean.file.FileInfo
import com.lanmedex.common_data.bean.login.UserEntity

import okhttp3.MultipartBody

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Uploads; the part is built by transferFile("file", file).
 */
interface FileService {

    /**
     * Sets the upload as the user's avatar and answers the updated user.
     */
    @Multipart
    @POST("file/head")
    suspend fun headUpload(@Part part: MultipartBody.Part): HttpResult<UserEntity>

    /**
     * Type tells what the file is for (4 fault report, 5 feedback); the answer's id goes into
     * imgResourceId.
     */
    @Multipart
    @POST("file/upload")
    suspend fun fileUpload(@Part part: MultipartBody.Part, @Query("type") type: Int): HttpResult<FileInfo>
}
