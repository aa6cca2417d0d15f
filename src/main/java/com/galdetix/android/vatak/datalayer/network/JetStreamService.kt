/*
 * Retrofit interface for a server that serves object and event queries through a single
 * /api/graphql POST endpoint and keeps /api/call endpoints for login, verification, version, media
 * and logout. Each GraphQL query returns Response<JsonObject>, so the status and error body stay
 * available, which is the input ApiResponse.create expects. The other calls return decoded bodies,
 * so Retrofit throws on a failed status.
 */
package com.galdetix.android.vatak.datalayer.network

import com.galdetix.android.vatak.datalayer.models.LoginRequest
import com.galdetix.android.vatak.datalayer.models.VersionInfo
import com.galdetix.android.vatak.datalayer.models.graphql.cameras.request.CameraListRequests
import com.galdetix.android.vatak.datalayer.models.graphql.cameras.request.DeviceRequest
import com.galdetix.android.vatak.datalayer.models.graphql.events.EventRequests
import com.galdetix.android.vatak.datalayer.models.response.LoginInfoResponse
import com.galdetix.android.vatak.datalayer.models.response.MediaResponse
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface JetStreamService {

    /**
     * Object list, single device and event queries all post to the same path and differ only in
     * the body type.
     */
    @POST("/api/graphql")
    suspend fun getObjectsList(
        @Body camerasRequests: CameraListRequests
    ): Response<JsonObject>

    @POST("/api/graphql")
    suspend fun getObject(
        @Body camerasRequests: DeviceRequest
    ): Response<JsonObject>

    @POST("/api/graphql")
    suspend fun getEvents(
        @Body eventRequests: EventRequests
    ): Response<JsonObject>


    @POST("/api/call/login")
    suspend fun login(
        @Body loginRequest: LoginRequest
    ): JsonObject

    /**
     * Posts a raw JsonObject, so the field names of the verification payload are set by the
     * caller.
     */
    @POST("/api/call/verify")
    suspend fun verify(@Body verification: JsonObject): JsonObject

    @GET("/api/call/version")
    suspend fun checkApiVersion(): VersionInfo

    @GET("/api/call/getLoginInfo")
    suspend fun loginInfo(): LoginInfoResponse

    /**
     * Unlike the other GraphQL calls, this one posts form fields and not a JSON body.
     */
    @FormUrlEncoded
    @POST("/api/graphql")
    suspend fun sentEvent(
        @Field("name") name: String,
        @Field("parameters") params: JsonObject,
        @Field("properties") properties: JsonObject,
    ): JsonObject

    @GET("/api/call/authorizationManager")
    suspend fun getMedia(
        @Query("objid") objId: String,
        @Query("streamnum") streamnum: Int,
        @Query("return") returnType: String,
        @Query("streamtype") streamtype: String
    ): MediaResponse

    @GET("/api/call/authorizationManager")
    suspend fun getMediaArchive(
        @Query("objid") objId: String,
        @Query("streamnum") streamnum: Int,
        @Query("return") returnType: String,
        @Query("streamtype") streamtype: String,
        @Query("time_start") time_start: String,
        @Query("time_end") time_end: String
    ): MediaResponse

    /**
     * The fixed "downscale" and "status" flags stay in every request, and Retrofit appends objid
     * to them.
     */
    @GET("/api/snapshot?downscale&status")
    suspend fun downloadFile(@Query("objid") objId: String): ResponseBody

    @GET("/api/call/logout")
    suspend fun logout(): JsonObject

    /**
     * Returns Response, so a failed status can be inspected instead of being thrown.
     */
    @POST("/api/call/changePassword")
    suspend fun changePassword(@Body changePasswordRequest: JsonObject): Response<JsonObject>


}
