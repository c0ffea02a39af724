/*
 * Builds Retrofit clients whose base URLs come from native methods and hands out typed service
 * interfaces for the backend's video, user, upload and settings endpoints. One instance is shared
 * through the companion's getOrCreateInstance(). Nearly every endpoint appends the native token
 * string directly to the end of a path segment, so the token must match what the server expects in
 * that spot. Video listing, upload and extra services use portraitRetrofit; the promo getter uses
 * promoBannerRetrofit.
 */
package com.pelberel.appsio.serviceHalper

import java.util.HashMap

import kotlin.jvm.JvmSuppressWildcards

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

class ServiceHelper {

    // The native library must be loaded before the base URLs below are read from it
    init {
        // Kotlin runs init blocks and property initializers in declaration order, so this block
        // must stay above the Retrofit properties; moved below them, the external calls would run
        // before the library loads and fail with UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }

    private val followersSegment = "followers"
    private val followingsSegment = "followings"
    /**
     * Retrofit's baseUrl() throws IllegalArgumentException unless the URL ends in "/", so
     * appending "api/" keeps the update and portrait bases valid.
     */
    private val apiPath = "api/"
    private var updateRetrofit = Retrofit.Builder().baseUrl(getUpdateApi() + apiPath).build()
    private var portraitRetrofit = Retrofit.Builder().baseUrl(getPo() + apiPath).build()
    /**
     * getPromo() is used without apiPath, so its value must itself end in "/".
     */
    private var promoBannerRetrofit = Retrofit.Builder().baseUrl(getPromo()).build()


    /**
     * Same interface as getExtraServices(), but the relative paths resolve against the promo base
     * URL.
     */
    fun getPromoServices(): ExtraServices {
        return promoBannerRetrofit.create(ExtraServices::class.java)
    }

    fun getPriKey(): String {
        return getPri()
    }

    fun getToken(): String {
        return getT()
    }

    companion object {
        /**
         * Volatile so that the first, unlocked null check in getOrCreateInstance() sees a
         * reference published by another thread.
         */
        @Volatile
        private var instance: ServiceHelper? = null

        /**
         * Returns null until getOrCreateInstance() has run once.
         */
        fun getInstance(): ServiceHelper? = instance
        private fun setInstance(instance: ServiceHelper) {
            Companion.instance = instance
        }

        fun getOrCreateInstance(): ServiceHelper? {
            // The lock is only taken while no instance has been set yet, and the check is made
            // again inside it so that only one thread creates the instance.
            if (getInstance() == null) synchronized(ServiceHelper::class.java) {
                if (getInstance() == null) setInstance(ServiceHelper())
            }
            return getInstance()
        }
    }


    fun getVideoListService(): GetVideoListService {
        return portraitRetrofit.create(GetVideoListService::class.java)
    }


    fun getFileUploadService(index: Int): FileUploadService {
        return portraitRetrofit.create(FileUploadService::class.java)
    }

    fun getExtraServices(): ExtraServices {
        return portraitRetrofit.create(ExtraServices::class.java)
    }

    external fun getPo(): String
    external fun getPri(): String
    external fun getPromo(): String
    external fun getT(): String
    external fun getUpdateApi(): String


    interface GetCategoryListService {
        /**
         * The token is not marked encoded, so Retrofit percent-encodes reserved characters in it;
         * for example, a "/" becomes "%2F". The encoded = true endpoints insert it verbatim.
         */
        @GET("category/video/all{token}")
        fun getCategory(@Path("token") token: String) : Call<ResponseBody>
    }

    interface GetLangListService {
        @GET("language/all{token}")
        fun getLang(@Path("token") token: String) : Call<ResponseBody>
    }

    interface GetUserService {


        /**
         * Fields in params are sent as an application/x-www-form-urlencoded body.
         */
        @FormUrlEncoded
        @POST("user/register{token}/")
        fun getUser(@Path("token", encoded = true) token: String , @FieldMap params : HashMap<String, String>): Call<ResponseBody>

        @GET("user/{followValue}/{userId}{token}/")
        fun getUserFollowList(@Path("followValue") followValue: String, @Path("userId") userId: Int, @Path("token", encoded = true) token: String) : Call<ResponseBody>

        @GET("user/follow/{otherUserId}/{loggedInUserId}/{userToken}{token}")
        fun followUnFollowUser(@Path("otherUserId") otherUserId: Int, @Path("loggedInUserId") loggedInUserId: Int, @Path("userToken") userToken: String, @Path("token", encoded = true) token: String) : Call<ResponseBody>

        @GET("user/get/{otherUserId}/{loggedInUserId}{token}")
        fun getFollowCount(@Path("otherUserId") otherUserId: Int, @Path("loggedInUserId") loggedInUserId: Int, @Path("token", encoded = true) token: String) : Call<ResponseBody>
    }

    interface GetVideoListService {
        @GET("video/all/{page}/{orderBy}/{langId}{token}")
        fun getVideos(@Path("page") page: Int, @Path("orderBy") orderBy: String, @Path("langId") langId: Int, @Path("token") token: String) : Call<ResponseBody>

        @GET("video/by/{filter}/{page}/created/{langId}/{filterId}{token}")
        fun getVideosByFilter(@Path("filter") filter: String, @Path("page") page: Int, @Path("filterId") filterId: Int, @Path("langId") langId: Int, @Path("token") token: String) : Call<ResponseBody>


        @GET("video/by/me/{page}/{userId}{token}/")
        fun getVideoByMe(@Path("page") page: Int, @Path("userId") userId: Int, @Path("token", encoded = true) token: String) : Call<ResponseBody>


        @GET("video/by/follow/{page}/0/{userId}{token}")
        fun getVideoByFolloers(@Path("page") page: Int, @Path("userId") userId: Int, @Path("token") token: String) : Call<ResponseBody>
    }

    interface FileUploadService {
        @JvmSuppressWildcards
        @Multipart
        @POST("video/upload{token}/")
        fun uploadMultipleFiles(@Path("token", encoded = true) token: String, @Part("title") description: RequestBody, @Part("id") categoryId: RequestBody, @Part("key") language : RequestBody , @Part file: MultipartBody.Part , @Part video : MultipartBody.Part): Call<ResponseBody>
    }

    interface ExtraServices {
        /**
         * Takes no token, unlike most other endpoints.
         */
        @GET("extra/settings.json")
        fun settingApi(): Call<ResponseBody>

        @GET("query/Settings/name/{appToken}")
        fun getUpdateValue(@Path("appToken") appToken: String): Call<ResponseBody>

        /**
         * id goes into the query string; with id 5 the request ends in "copied" + token + "?id=5".
         */
        @POST("video/add/copied{token}")
        fun addCount(@Path("token", encoded = true) token: String , @Query("id") id: Int): Call<ResponseBody>

        @FormUrlEncoded
        @POST("support/add{token}/")
        fun reportApi(@Path("token", encoded = true) token: String , @FieldMap params : HashMap<String, String>): Call<ResponseBody>

        @GET("extra/promo.json")
        fun promoBanenr(): Call<ResponseBody>
    }

}
