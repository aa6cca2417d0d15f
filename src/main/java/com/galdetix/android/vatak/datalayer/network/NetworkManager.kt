/*
 * Interface for the data layer's network calls, shaped so that callers do not depend on which
 * Retrofit service is behind it. It combines setup methods keyed by a VideoEnvironment with
 * suspend calls for login, verification, events, objects, media and logout. Events are asked for
 * by object ids, a Long time range and paging values, not by raw query strings.
 */
package com.galdetix.android.vatak.datalayer.network

import com.galdetix.android.vatak.datalayer.models.LoginRequest
import com.galdetix.android.vatak.datalayer.models.VersionInfo
import com.galdetix.android.vatak.datalayer.models.VideoEnvironment
import com.galdetix.android.vatak.datalayer.models.response.EventCommonResponse
import com.galdetix.android.vatak.datalayer.models.response.LoginInfoResponse
import com.galdetix.android.vatak.datalayer.models.response.MediaResponse
import com.galdetix.android.vatak.datalayer.models.response.ObjectsResponse
import com.google.gson.JsonObject
import okhttp3.ResponseBody

interface NetworkManager {

    /**
     * initService and restoreService take different inputs, so restoreService has to obtain its
     * setup from somewhere other than a passed environment.
     */
    fun initService(environment: VideoEnvironment)

    fun restoreService()

    fun isInitialised(): Boolean

    suspend fun checkVersion(): VersionInfo

    suspend fun verifyLogin(code: String): JsonObject

    suspend fun changePassword(old: String, newPassword: String): JsonObject

    suspend fun login(loginRequest: LoginRequest): JsonObject

    suspend fun loginInfo(): LoginInfoResponse

    suspend fun downloadFile(fileUrl: String): ResponseBody

    suspend fun sentEvent(name: String, params: JsonObject, properties: JsonObject): JsonObject

    /**
     * Fetches events for the given objects between startTime and endTime, paged by offset and limit.
     */
    suspend fun getEvents(
        objIds: List<String>,
        startTime: Long,
        endTime: Long,
        offset: Int,
        limit: Int
    ): EventCommonResponse

    /**
     * Default values declared in an interface apply to calls made through it, and overriding
     * implementations cannot declare their own defaults.
     */
    suspend fun getObjectsList(
        withAttributes: Boolean = true,
        type: String = "camera"
    ): ObjectsResponse

    suspend fun getObjectItem(
        objId: String,
        withAttributes: Boolean = true
    ): ObjectsResponse

    /**
     * objId is a String here, matching JetStreamService.getMedia. BaseService takes an Int for the
     * same query.
     */
    suspend fun getMedia(
        objId: String,
        stream: Int,
        returnType: String,
        streamtype: String
    ): MediaResponse

    /**
     * timeStart and timeEnd are Strings, so their format is left to the implementation and the
     * server.
     */
    suspend fun getMediaArchive(
        objId: String,
        stream: Int,
        returnType: String,
        streamtype: String,
        timeStart: String,
        timeEnd: String
    ): MediaResponse


    suspend fun logout(): JsonObject

}
