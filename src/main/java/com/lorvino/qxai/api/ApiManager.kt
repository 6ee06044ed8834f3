/*
 * Every API call passes through here. The Retrofit service is built lazily from ApiConfig.baseUrl
 * and cached, and an OkHttp interceptor adds the stored token to each request. Callers build plain
 * or AES-encrypted bodies for the ApiService methods, then use the scheduler helpers to run the
 * call on io and get its result on the main thread. Because the service is cached, a base URL
 * change needs clearService before the next request.
 */
package com.lorvino.qxai.api

import android.util.Base64
import com.google.gson.Gson
import com.lorvino.qxai.util.AppPrefs
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Builds the Retrofit [ApiService] on ApiConfig.baseUrl, the request bodies, and the
 * io → main-thread scheduling of every request. A logged-in user's token goes in the "token" header.
 */
object ApiManager {

    /**
     * One Gson shared by the response converter and both body builders, so JSON is written and
     * read with the same settings.
     */
    private val gson = Gson()

    /**
     * One client for the process. The interceptor reads the token per request, so logging in or
     * out changes the header without rebuilding the client or the service.
     */
    private val client = OkHttpClient.Builder()
        .addInterceptor { chain ->
            val token = AppPrefs.getToken()
            val request = chain.request()
            // With an empty token (logged out) the request goes out unchanged, with no "token"
            // header at all.
            chain.proceed(if (token.isEmpty()) request else request.newBuilder().header("token", token).build())
        }
        .build()

    /**
     * Read and written only inside synchronized members, so concurrent first requests build a
     * single service.
     */
    private var cachedService: ApiService? = null

    /** Built on first use from the current ApiConfig.baseUrl, and again after [clearService]. */
    val service: ApiService
        /**
         * ApiService paths are relative, e.g. "app/config", and Retrofit resolves them against
         * this base.
         */
        @Synchronized get() = cachedService ?: Retrofit.Builder()
            .baseUrl(ApiConfig.baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
            .also { cachedService = it }

    @JvmName("serviceInstance")
    fun getService(): ApiService = service

    /** Drops the service, so the next request uses the base URL in effect then. */
    @Synchronized
    fun clearService() {
        // Requests already created keep the old service; only later reads of service rebuild it.
        cachedService = null
    }

    /** [map] as a JSON body. */
    fun buildRequestBody(map: Map<String, Any?>): RequestBody =
        gson.toJson(map).toRequestBody("application/json; charset=utf-8".toMediaType())

    /** [map] as JSON, encrypted with AES/CBC/PKCS5Padding (ApiConfig's key and IV), sent as Base64 text. */
    fun buildEncryptedBody(map: Map<String, Any?>): RequestBody {
        // A new Cipher on each call, because Cipher objects carry state and are not meant to be
        // shared between threads.
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(
            Cipher.ENCRYPT_MODE,
            SecretKeySpec(ApiConfig.AES_KEY.toByteArray(), "AES"),
            IvParameterSpec(ApiConfig.AES_IV.toByteArray())
        )
        // JSON as UTF-8 bytes (Kotlin's toByteArray default). PKCS5 pads to whole 16-byte blocks,
        // so 20 bytes of JSON give 32 bytes of ciphertext and then 44 Base64 characters.
        val encrypted = cipher.doFinal(gson.toJson(map).toByteArray())
        // NO_WRAP keeps the Base64 on one line, without the line breaks the default flags insert.
        return Base64.encodeToString(encrypted, Base64.NO_WRAP).toRequestBody("text/plain; charset=utf-8".toMediaType())
    }

    /** Subscribes on io and delivers on the main thread. */
    fun <T> applySchedulers(): (Observable<T>) -> Observable<T> = { getTransformer()(it) }

    /** The same for callers that name no type. */
    @JvmName("applySchedulersAnyType")
    fun applySchedulers(): (Observable<*>) -> Observable<*> = { getTransformer()(it) }

    /**
     * Direct form: applySchedulers(call) equals getTransformer()(call).
     */
    fun <T> applySchedulers(observable: Observable<T>): Observable<T> = getTransformer()(observable)

    fun getTransformer(): SchedulerTransformer = SchedulerTransformer

    /** io for the request, the main thread for its result; the stream keeps its type. */
    object SchedulerTransformer {
        /**
         * subscribeOn moves the subscription, and with it the HTTP call Retrofit makes on
         * subscribe, to io. observeOn then delivers each result and error on the main thread,
         * where views may be touched.
         */
        operator fun <T> invoke(observable: Observable<T>): Observable<T> =
            observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
