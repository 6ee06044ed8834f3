/*
 * Declares the endpoints as Retrofit POST calls, each returning a cold Observable of the shared
 * response envelope. Nothing is sent until the Observable is subscribed, usually through
 * ApiManager.applySchedulers. Paths have no leading "/", so they are appended to the path of
 * ApiConfig.baseUrl. The interface does not fix which body builder an endpoint expects; the side
 * menu, for example, sends its paging request encrypted.
 */
package com.lorvino.qxai.api

import com.lorvino.qxai.model.ApiResponse
import com.lorvino.qxai.model.ConfigModel
import com.lorvino.qxai.model.HisSessionsModel
import com.lorvino.qxai.model.LoginResponse
import com.lorvino.qxai.model.SendSmsModel
import com.lorvino.qxai.model.UploadFileModel
import com.lorvino.qxai.model.VersionModel
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap

/**
 * The app's API. Bodies come from ApiManager.buildRequestBody / buildEncryptedBody; every reply is
 * the {status, message, data} envelope.
 */
interface ApiService {

    /** Remote config: API and H5 base URLs, SDK settings. */
    @POST("app/config")
    fun getConfig(@Body body: RequestBody): Observable<ApiResponse<ConfigModel>>

    /** {mobile} */
    @POST("sms/send")
    fun sendSms(@Body body: RequestBody): Observable<ApiResponse<SendSmsModel>>

    /** {mobile, verifyCode} */
    @POST("login/sms")
    fun smsLogin(@Body body: RequestBody): Observable<ApiResponse<LoginResponse>>

    /** {token}: the carrier sign-in token */
    @POST("login/one-key")
    fun oneKeyLogin(@Body body: RequestBody): Observable<ApiResponse<LoginResponse>>

    /** {loginType} */
    @POST("login/record")
    fun loginRecord(@Body body: RequestBody): Observable<ApiResponse<Boolean>>

    @POST("app/version")
    fun checkVersion(@Body body: RequestBody): Observable<ApiResponse<VersionModel>>

    /** A TrackBatchUpload as a map. */
    @POST("track/batch")
    fun uploadTrackBatch(@Body body: RequestBody): Observable<ApiResponse<Boolean>>

    /** {jpushRegistrationId, notificationEnabled, isNewInstall, timeZone} */
    @POST("push/sync")
    fun reportRemindSync(@Body body: RequestBody): Observable<ApiResponse<Boolean>>

    /** The part is named "file". */
    @Multipart
    @POST("file/upload")
    fun uploadFile(
        @Part file: MultipartBody.Part,
        @PartMap params: Map<String, @JvmSuppressWildcards Any>
    ): Observable<ApiResponse<UploadFileModel>>

    /** {current, size}: one page of the logged-in user's chat sessions, current from 1. */
    @POST("chat/sessions")
    fun getHisSessions(@Body body: RequestBody): Observable<ApiResponse<HisSessionsModel>>
}
