/*
 * Retrofit interface for the server's /api/call endpoints: login, session info, events, object
 * lists, media authorization, logout and file download. Each suspend function returns the decoded
 * body directly rather than a Response. With Retrofit, that means a non-2xx status is thrown as an
 * exception instead of being handed to ApiResponse.create.
 */
package com.galdetix.android.vatak.datalayer.network

import com.galdetix.android.vatak.datalayer.models.LoginRequest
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

interface BaseService {
    /**
     * Two login overloads hit the same path: this one sends a JSON body, and the next one sends
     * form fields.
     */
    @POST("/api/call/login")
    suspend fun login(
        @Body loginRequest: LoginRequest
    ): JsonObject

    @FormUrlEncoded
    @POST("/api/call/login")
    suspend fun login(
        @Field("name") name: String,
        @Field("credentials") credentials: String,
        @Field("token") token: String
    ): JsonObject

    @GET("/api/call/getLoginInfo")
    suspend fun loginInfo(): LoginInfoResponse

    @FormUrlEncoded
    @POST("/api/call/submitAction")
    suspend fun sentEvent(
        @Field("name") name: String,
        @Field("parameters") params: JsonObject,
        @Field("properties") properties: JsonObject,
    ): JsonObject

    @GET("/api/call/getEvents")
    suspend fun getEvents(): EventCommonResponse

    /**
     * The "started" value is sent without URL encoding, so the caller must pass it already
     * encoded. Retrofit leaves out a query whose value is null, so a null count drops the
     * parameter.
     */
    @GET("/api/call/getEvents")
    suspend fun getEvents(
        @Query("started", encoded = true) start: String,
        @Query("count") count: Int?,
    ): EventCommonResponse

    /**
     * With its defaults this asks for objects of type "camera" with attributes. getObjectItem uses
     * the same endpoint, narrowed by objid.
     */
    @GET("/api/call/getObjectList")
    suspend fun getObjectsList(
        @Query("withAttributes") withAttributes: Boolean = true,
        @Query("type") type: String = "camera"
    ): ObjectsResponse

    @GET("/api/call/getObjectList")
    suspend fun getObjectItem(
        @Query("objid") objId: String,
        @Query("withAttributes") withAttributes: Boolean = true
    ): ObjectsResponse

    @GET("/api/call/getEvents")
    suspend fun getEventsByObjectTime(
        @Query("objid") objId: String,
        @Query("started", encoded = true) start: String,
        @Query("count") count: Int?,
    ): EventCommonResponse

    @GET("/api/call/getEvents")
    suspend fun getEventsByObject(
        @Query("objid") objId: String,
        @Query("count") count: Int?,
    ): EventCommonResponse

    /**
     * Here the object id is an Int, while JetStreamService sends it as a String to the same
     * endpoint. The archive variant adds time_start and time_end.
     */
    @GET("/api/call/authorizationManager")
    suspend fun getMedia(
        @Query("objid") objId: Int,
        @Query("streamnum") streamnum: Int,
        @Query("return") returnType: String,
        @Query("streamtype") streamtype: String
    ): MediaResponse

    @GET("/api/call/authorizationManager")
    suspend fun getMediaArchive(
        @Query("objid") objId: Int,
        @Query("streamnum") streamnum: Int,
        @Query("return") returnType: String,
        @Query("streamtype") streamtype: String,
        @Query("time_start") time_start: String,
        @Query("time_end") time_end: String
    ): MediaResponse

    @GET("/api/call/logout")
    suspend fun logout(): JsonObject

    @GET
    suspend fun downloadFile(@Url url: String): ResponseBody

}
