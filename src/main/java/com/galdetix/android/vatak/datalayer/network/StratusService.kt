/*
 * Declares the server's HTTP API as suspend functions, which Retrofit implements and the network
 * manager calls. Responses are decoded by the Gson converter configured in the manager. Paths
 * begin with "/", so Retrofit resolves them against the host root of the base URL. Two endpoints
 * are declared twice: authorizationManager for live media and for an archive time range, and
 * getObjectList for a type filter and for a single objid.
 */
package com.galdetix.android.vatak.datalayer.network

import com.galdetix.android.vatak.datalayer.models.VersionInfo
import com.galdetix.android.vatak.datalayer.models.response.EventCommonResponse
import com.galdetix.android.vatak.datalayer.models.response.LoginInfoResponse
import com.galdetix.android.vatak.datalayer.models.response.MediaResponse
import com.galdetix.android.vatak.datalayer.models.response.ObjectsResponse
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface StratusService {

    @GET("/api/call/getLoginInfo")
    suspend fun loginInfo(): LoginInfoResponse

    @GET("/api/call/version")
    suspend fun checkApiVersion(): VersionInfo

    @POST("/api/call/verify")
    suspend fun verify(@Body body: JsonObject): JsonObject

    /**
     * Sends name, credentials and token as form fields rather than a JSON body.
     */
    @FormUrlEncoded
    @POST("/api/call/login")
    suspend fun login(
        @Field("name") name: String, @Field("credentials") credentials: String, @Field("token") token: String
    ): JsonObject

    @GET("/api/call/logout")
    suspend fun logout(): JsonObject

    /**
     * Non-string form fields are converted with toString, so parameters and properties go out as
     * their JSON text.
     */
    @FormUrlEncoded
    @POST("/api/call/submitAction")
    suspend fun sentEvent(
        @Field("name") name: String,
        @Field("parameters") params: JsonObject,
        @Field("properties") properties: JsonObject
    ): JsonObject

    /**
     * With encoded = true, Retrofit does not percent-encode these values again, so the brackets
     * and commas of objList reach the server as built; the endTime default applies only when a
     * caller omits the argument.
     */
    @GET("/api/call/getMultiEvents")
    suspend fun getEventsByObject(
        @Query(
            value = "objList", encoded = true
        ) objid: String,
        @Query(
            value = "beginTime", encoded = true
        ) started: Long?,
        @Query(
            value = "endTime", encoded = true
        ) endTime: Long = System.currentTimeMillis(),
    ): EventCommonResponse

    @GET("/api/call/authorizationManager")
    suspend fun getMedia(
        @Query("objid") objid: String,
        @Query("streamnum") streamnum: Int,
        @Query("return") returnType: String,
        @Query("streamtype") streamtype: String
    ): MediaResponse


    /**
     * Differs from getMedia only by the time_start and time_end bounds.
     */
    @GET("/api/call/authorizationManager")
    suspend fun getMediaArchive(
        @Query("objid") objid: String,
        @Query("streamnum") streamnum: Int,
        @Query("return") returnType: String,
        @Query("streamtype") streamtype: String,
        @Query("time_start") time_start: String,
        @Query("time_end") time_end: String
    ): MediaResponse

    /**
     * Retrofit leaves out a query parameter whose value is null, so a null type sends no type
     * filter.
     */
    @GET("/api/call/getObjectList")
    suspend fun getObjectsList(
        @Query("withAttributes") withAttributes: Boolean,
        @Query("type") type: String?
    ): ObjectsResponse

    @GET("/api/call/getObjectList")
    suspend fun getObjectItem(
        @Query("objid") objid: String,
        @Query("withAttributes") withAttributes: Boolean
    ): ObjectsResponse

    @POST("/api/call/changePassword")
    suspend fun changePassword(@Body body: JsonObject): JsonObject

    @GET
    suspend fun downloadFile(@Url fileUrl: String): ResponseBody

}
