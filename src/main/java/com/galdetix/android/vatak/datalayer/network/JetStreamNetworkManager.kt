/*
 * Gives the app's network manager over a Retrofit JetStreamService whose base URL comes from a
 * stored video environment. Building an instance runs restoreService, which reads saved
 * environments from shared preferences, picks a logged-in one or a default, and hands it to
 * initService. initService builds an OkHttp client with logging and cookie interceptors and
 * replaces webService with a new Retrofit service. Most calls forward straight to webService. The
 * events, object and password calls wrap the raw result in ApiResponse, decode or return its data,
 * and throw on empty or failed results.
 */
package com.galdetix.android.vatak.datalayer.network

import android.content.Context
import com.galdetix.android.vatak.constants.APPLICATION_CRDS
import com.galdetix.android.vatak.constants.APPLICATION_PREFERENCES
import com.galdetix.android.vatak.datalayer.models.ExceptionModel
import com.galdetix.android.vatak.datalayer.models.LoginRequest
import com.galdetix.android.vatak.datalayer.models.VersionInfo
import com.galdetix.android.vatak.datalayer.models.VideoEnvironment
import com.galdetix.android.vatak.datalayer.models.graphql.cameras.request.CameraListRequests
import com.galdetix.android.vatak.datalayer.models.graphql.cameras.request.DeviceRequest
import com.galdetix.android.vatak.datalayer.models.graphql.cameras.request.DeviceRequestsVars
import com.galdetix.android.vatak.datalayer.models.graphql.cameras.response.DeviceListResponse
import com.galdetix.android.vatak.datalayer.models.graphql.cameras.response.DeviceResponse
import com.galdetix.android.vatak.datalayer.models.graphql.cameras.response.toObjectResponse
import com.galdetix.android.vatak.datalayer.models.graphql.events.EventRequests
import com.galdetix.android.vatak.datalayer.models.graphql.events.EventRequestsFilter
import com.galdetix.android.vatak.datalayer.models.graphql.events.EventRequestsVars
import com.galdetix.android.vatak.datalayer.models.graphql.events.EventResponse
import com.galdetix.android.vatak.datalayer.models.graphql.events.toEventCommonResponse
import com.galdetix.android.vatak.datalayer.models.response.EventCommonResponse
import com.galdetix.android.vatak.datalayer.models.response.LoginInfoResponse
import com.galdetix.android.vatak.datalayer.models.response.MediaResponse
import com.galdetix.android.vatak.datalayer.models.response.ObjectsResponse
import com.galdetix.android.vatak.datalayer.network.interceptors.AddCookiesInterceptor
import com.galdetix.android.vatak.datalayer.network.interceptors.ReceivedCookiesInterceptor
import com.galdetix.android.vatak.extentions.toISOString
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.net.HttpURLConnection.HTTP_NO_CONTENT
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class JetStreamNetworkManager(private val applicationContext: Context) : NetworkManager {

    /**
     * Set only by initService. isInitialised reports whether it has been set, and any call made
     * before that throws UninitializedPropertyAccessException.
     */
    private lateinit var webService: JetStreamService

    private var gson = Gson()

    override fun isInitialised(): Boolean {
        return ::webService.isInitialized
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so gson already
     * exists when restoreService parses the saved environments.
     */
    init {
        restoreService()
    }

    override suspend fun loginInfo(): LoginInfoResponse {
        return webService.loginInfo()
    }


    override suspend fun checkVersion(): VersionInfo {
        return webService.checkApiVersion()
    }

    /**
     * Sends the code as a one-field JSON object of the form {"code": code}.
     */
    override suspend fun verifyLogin(code: String): JsonObject {
        val json = JsonObject().apply {
            addProperty("code", code)
        }
        return webService.verify(verification = json)
    }

    override suspend fun login(body: LoginRequest): JsonObject {
        return webService.login(body)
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
        // The time bounds are converted with toISOString, and objIds goes into the filter's
        // witnesses field.
        val request = EventRequests(
            variables = EventRequestsVars(
                EventRequestsFilter(from = startTime.toISOString(), to = endTime.toISOString(), witnesses = objIds)
            )
        )
        // ApiResponse.create sorts the raw result. An empty success becomes an ExceptionModel with
        // code 204, and a success has its data decoded by Gson and mapped to the common event
        // model. Any other case is cast to ApiErrorResponse and its error is thrown, so a
        // different subtype would surface as a ClassCastException.
        return when (val response = ApiResponse.create(webService.getEvents(request))) {
            is ApiSuccessEmptyResponse -> throw ExceptionModel("Response events is empty", HTTP_NO_CONTENT)
            is ApiSuccessResponse -> {
                gson.fromJson(response.data, EventResponse::class.java).toEventCommonResponse()
            }
            else -> {
                throw (response as ApiErrorResponse<JsonObject>).error
            }
        }

    }

    override suspend fun getMedia(objid: String, streamnum: Int, returnType: String, streamtype: String): MediaResponse {
        return webService.getMedia(objid, streamnum, returnType, streamtype)
    }

    override suspend fun getMediaArchive(objid: String, streamnum: Int, returnType: String, streamtype: String, time_start: String, time_end: String): MediaResponse {
        return webService.getMediaArchive(objid, streamnum, returnType, streamtype, time_start, time_end)
    }

    override suspend fun getObjectsList(withAttributes: Boolean, type: String): ObjectsResponse {
        // The request object is built with its own defaults, and the withAttributes and type
        // arguments are not placed into it.
        val requests = CameraListRequests()
        return when (val response = ApiResponse.create(webService.getObjectsList(requests))) {
            is ApiSuccessEmptyResponse -> throw ExceptionModel("Response cameras is empty", HTTP_NO_CONTENT)
            is ApiSuccessResponse -> {
                return gson.fromJson(response.data, DeviceListResponse::class.java).toObjectResponse()
            }
            else -> {
                throw (response as ApiErrorResponse<JsonObject>).error
            }
        }
    }

    override suspend fun getObjectItem(objid: String, withAttributes: Boolean): ObjectsResponse {
        // The single object is requested by id, and its result is handled the same way as the
        // list, with ApiResponse sorting it, then mapping or throwing.
        val request = DeviceRequest(variables = DeviceRequestsVars(id = objid))
        return when (val response = ApiResponse.create(webService.getObject(request))) {
            is ApiSuccessEmptyResponse -> throw ExceptionModel("Response cameras is empty", HTTP_NO_CONTENT)
            is ApiSuccessResponse -> {
                return gson.fromJson(response.data, DeviceResponse::class.java).toObjectResponse()
            }
            else -> {
                throw (response as ApiErrorResponse<JsonObject>).error
            }
        }
    }

    override suspend fun downloadFile(fileUrl: String): ResponseBody {
        return webService.downloadFile(fileUrl)
    }

    override suspend fun changePassword(old: String, newPassword: String): JsonObject {
        // Both passwords go in one JSON body. On success the server's JSON data is returned
        // without any mapping.
        val json = JsonObject().apply {
            addProperty("newPassword", newPassword)
            addProperty("currentPassword", old)
        }
        return when (val response = ApiResponse.create(webService.changePassword(json))) {
            is ApiSuccessEmptyResponse -> throw ExceptionModel("Response cameras is empty", HTTP_NO_CONTENT)
            is ApiSuccessResponse -> {
                response.data
            }
            else -> {
                throw (response as ApiErrorResponse<JsonObject>).error
            }
        }
    }

    override fun restoreService() {
        // A local lazy delegate, so shared preferences are first read when savedCreds is computed.
        val sharedPrefs by lazy {
            applicationContext.getSharedPreferences(APPLICATION_PREFERENCES, Context.MODE_PRIVATE)
        }
        // Each entry is a JSON-serialized VideoEnvironment. If the key is missing, an empty set is
        // returned.
        val savedCreds = sharedPrefs.getStringSet(APPLICATION_CRDS, HashSet())
        // Each string is parsed once to test isLoggedIn and again in map to keep the parsed value.
        // The set has no defined order, so with several logged-in entries the one chosen is
        // whichever iterates first.
        val list = savedCreds?.filter {
            val env = gson.fromJson(it, VideoEnvironment::class.java)
            env.isLoggedIn
        }?.map {
            gson.fromJson(it, VideoEnvironment::class.java)
        }
        // If nothing is saved or nobody is logged in, the service points at a default-constructed
        // VideoEnvironment.
        if (list.isNullOrEmpty()) {
            initService(VideoEnvironment())
        } else {
            initService(list.first())
        }
    }


    override fun initService(environment: VideoEnvironment) {
        val host = "http${if (environment.ssl) "s" else ""}://${environment.address}${if (environment.port.isEmpty()) "" else ":" + environment.port}/"
        val httpClient = OkHttpClient.Builder()
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
        // Interceptors run in the order they are added: first logging at BASIC level, which covers
        // request and response lines, then cookie attachment, then capture of received cookies.
        httpClient.interceptors().add(httpLoggingInterceptor)

        httpClient.interceptors().add(AddCookiesInterceptor(applicationContext))
        httpClient.interceptors().add(ReceivedCookiesInterceptor(applicationContext))
        val client = httpClient.build()

        val retrofit = Retrofit.Builder()
            .baseUrl(host)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().create()))
            .client(client)
            .build()
        // Reassigning the field means later calls go to the new host.
        webService = retrofit.create(JetStreamService::class.java)
    }

    /**
     * The companion supplies shared-instance access through SingletonHolder, built from the
     * constructor reference that takes a Context.
     */
    companion object : SingletonHolder<NetworkManager, Context>(::JetStreamNetworkManager)


}
