/*
 * Implements NetworkManager by forwarding each call to a Retrofit-generated StratusService,
 * reshaping arguments where the server wants a different form. Construction runs restoreService,
 * which reads stored environment JSON strings from shared preferences, picks a logged-in one or a
 * default VideoEnvironment, and hands it to initService. initService builds the OkHttp client with
 * logging and cookie interceptors, derives the base URL from that environment and assigns
 * webService. webService is the only shared state: every forwarding method needs it assigned, and
 * a later initService call points all subsequent requests at the new server.
 */
package com.galdetix.android.vatak.datalayer.network

import android.content.Context
import com.galdetix.android.vatak.constants.APPLICATION_CRDS
import com.galdetix.android.vatak.constants.APPLICATION_PREFERENCES
import com.galdetix.android.vatak.datalayer.models.LoginRequest
import com.galdetix.android.vatak.datalayer.models.VersionInfo
import com.galdetix.android.vatak.datalayer.models.VideoEnvironment
import com.galdetix.android.vatak.datalayer.models.response.EventCommonResponse
import com.galdetix.android.vatak.datalayer.models.response.LoginInfoResponse
import com.galdetix.android.vatak.datalayer.models.response.MediaResponse
import com.galdetix.android.vatak.datalayer.models.response.ObjectsResponse
import com.galdetix.android.vatak.datalayer.network.interceptors.AddCookiesInterceptor
import com.galdetix.android.vatak.datalayer.network.interceptors.ReceivedCookiesInterceptor
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class StratusNetworkManager(private val applicationContext: Context) : NetworkManager {

    /**
     * Assigned only in initService; reading it before that throws
     * UninitializedPropertyAccessException, which isInitialised lets callers check for.
     */
    private lateinit var webService: StratusService

    /**
     * The companion passes this class's constructor to SingletonHolder, typed as NetworkManager
     * with a Context argument.
     */
    companion object : SingletonHolder<NetworkManager, Context>(::StratusNetworkManager)

    init {
        /**
         * Runs during construction, so a new instance already has webService set unless
         * restoreService throws.
         */
        restoreService()
    }

    override suspend fun loginInfo(): LoginInfoResponse {
        return webService.loginInfo()
    }

    override suspend fun checkVersion(): VersionInfo {
        return webService.checkApiVersion()
    }

    override suspend fun verifyLogin(code: String): JsonObject {
        // Wraps the code into a JSON body of the form {"code": code}.
        return webService.verify(JsonObject().apply { addProperty("code", code) })
    }

    override suspend fun login(body: LoginRequest): JsonObject {
        // A null credentials or token is sent as an empty form field rather than left out.
        return webService.login(name = body.name, credentials = body.credentials ?: "", token = body.token ?: "")
    }

    override suspend fun logout(): JsonObject {
        return webService.logout()
    }

    override suspend fun sentEvent(name: String, params: JsonObject, properties: JsonObject): JsonObject {
        return webService.sentEvent(name, params, properties)
    }

    override suspend fun getEvents(
        objIds: List<String>,
        startTime: Long,
        endTime: Long,
        offset: Int,
        limit: Int
    ): EventCommonResponse {
        // Rejects the call before any request is made.
        if (objIds.isEmpty()) throw IllegalArgumentException("objids must not be empty")
        // For ids ["a", "b"], contentToString gives "[a, b]" and removing spaces gives "[a,b]",
        // which goes out as the objList query value.
        val idList = objIds.toTypedArray().contentToString().replace(" ", "")
        // Integer division turns milliseconds into whole seconds, e.g. 1500 becomes 1.
        return webService.getEventsByObject(objid = idList, started = startTime / 1000, endTime = endTime / 1000)
    }

    override suspend fun getMedia(objid: String, streamnum: Int, returnType: String, streamtype: String): MediaResponse {
        return webService.getMedia(
            objid = objid,
            streamnum = streamnum,
            returnType = returnType,
            streamtype = streamtype
        )
    }

    override suspend fun getMediaArchive(objid: String, streamnum: Int, returnType: String, streamtype: String, time_start: String, time_end: String): MediaResponse {
        return webService.getMediaArchive(objid, streamnum, returnType, streamtype, time_start, time_end)
    }

    override suspend fun getObjectsList(withAttributes: Boolean, type: String): ObjectsResponse {
        return webService.getObjectsList(withAttributes, type)
    }

    override suspend fun getObjectItem(objid: String, withAttributes: Boolean): ObjectsResponse {
        return webService.getObjectItem(objid, withAttributes)
    }

    override suspend fun downloadFile(fileUrl: String): ResponseBody {
        return webService.downloadFile(fileUrl)
    }

    override suspend fun changePassword(old: String, newPassword: String): JsonObject {
        // The server reads these two property names from the JSON body.
        val obj = JsonObject().apply {
            addProperty("newPassword", newPassword)
            addProperty("currentPassword", old)
        }
        return webService.changePassword(obj)
    }

    override fun restoreService() {
        val preferences =
            applicationContext.getSharedPreferences(APPLICATION_PREFERENCES, Context.MODE_PRIVATE)
        val creds =
            preferences.getStringSet(APPLICATION_CRDS, HashSet())
        val gson = Gson()
        // Each stored string is parsed as a VideoEnvironment, and entries whose isLoggedIn is
        // false are dropped.
        val environment = creds?.filter { gson.fromJson(it, VideoEnvironment::class.java).isLoggedIn }
            ?.map { gson.fromJson(it, VideoEnvironment::class.java) }
        // A missing or empty set, or one with no logged-in entry, falls back to a default
        // VideoEnvironment.
        if (environment.isNullOrEmpty()) {
            initService(
                VideoEnvironment()
            )
        } else {
            // With several logged-in entries, the first in the set's iteration order wins.
            initService(environment.first())
        }

    }

    override fun isInitialised(): Boolean {
        return this::webService.isInitialized
    }

    override fun initService(environment: VideoEnvironment) {
        val httpClient = OkHttpClient.Builder()
        val logging = HttpLoggingInterceptor()
        // BASIC logs only the request and response lines, not headers or bodies.
        logging.level = HttpLoggingInterceptor.Level.BASIC
        httpClient.interceptors().add(logging)
        // Interceptors run in the order they are added, so logging sees each request first, and
        // the two cookie interceptors follow it.
        httpClient.interceptors().add(AddCookiesInterceptor(applicationContext))
        httpClient.interceptors().add(ReceivedCookiesInterceptor(applicationContext))
        val client: OkHttpClient = httpClient.build()
        val retrofit = Retrofit.Builder()
            .baseUrl("http${if (!environment.ssl) "" else "s"}://${environment.address}${if (environment.port.isNotEmpty()) ":" + environment.port else ""}/")
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .client(client)
            .build()
        webService = retrofit.create(StratusService::class.java)
    }
}
