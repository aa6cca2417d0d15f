/*
 * A single shared repository that routes the app's data requests through a swappable
 * NetworkManager and maps the responses to UI models. A caller first picks the backend with
 * initEnvironment, which asks the server for its API version, or with initEnvironmentSync, which
 * uses the version already in the VideoEnvironment. Both pick Stratus when the version is at most
 * STRATUS_API_VERSION and JetStream otherwise, then call initService. Until one of them runs,
 * networkManager stays null, so calls that go through it return their fallback (empty list,
 * default model, empty JsonObject or null) or do nothing. getInstance keeps one instance per
 * process.
 */
package com.galdetix.android.vatak.datalayer.repository

import android.content.Context
import android.content.SharedPreferences
import com.galdetix.android.vatak.constants.APPLICATION_PREFERENCES
import com.galdetix.android.vatak.constants.APPLICATION_TOKEN
import com.galdetix.android.vatak.constants.DEFAULT_VIDEO_RETURN_TYPE
import com.galdetix.android.vatak.constants.STRATUS_API_VERSION
import com.galdetix.android.vatak.datalayer.models.LoginRequest
import com.galdetix.android.vatak.datalayer.models.VideoEnvironment
import com.galdetix.android.vatak.datalayer.network.JetStreamNetworkManager
import com.galdetix.android.vatak.datalayer.network.NetworkManager
import com.galdetix.android.vatak.datalayer.network.StratusNetworkManager
import com.galdetix.android.vatak.extentions.getSwappedTimestamp
import com.galdetix.android.vatak.extentions.sha512
import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel
import com.galdetix.android.vatak.presentationlayer.models.EventUIModel
import com.galdetix.android.vatak.presentationlayer.models.MediaUIModel
import com.galdetix.android.vatak.presentationlayer.models.VersionUIModel
import com.google.gson.JsonObject
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import org.json.JSONObject
import com.galdetix.android.vatak.datalayer.models.response.LoginInfoResponse

class CommonRepository(private val context: Context) {

    private fun convertInputStreamToString(inputStream: InputStream): String {
        return inputStream.bufferedReader().use { it.readText() }
    }

    private var networkManager: NetworkManager? = null

    /**
     * networkManager is always null here, so this safe call does nothing; the service is only set
     * up by the two init methods.
     */
    init {
        networkManager?.initService(VideoEnvironment())
    }

    companion object {
        /**
         * Volatile makes the instance written inside the lock visible to threads that read it
         * without taking the lock.
         */
        @Volatile
        private var instance: CommonRepository? = null

        fun getInstance(context: Context): CommonRepository {
            // The unlocked read covers the usual case, and the second check inside the lock stops
            // two racing threads from each building a repository. The context from the first call
            // is the one kept.
            return instance ?: synchronized(this) {
                instance ?: buildRepository(context).also { instance = it }
            }
        }

        private fun buildRepository(context: Context): CommonRepository {
            return CommonRepository(context)
        }
    }

    suspend fun getEvents(
        obj: List<String> = listOf(),
        timeFrom: Long = Calendar.getInstance().getSwappedTimestamp(),
        timeTo: Long = System.currentTimeMillis(),
        count: Int = 15
    ): List<EventUIModel> {
        // count is passed for two parameters of the manager's getEvents. A null manager or a null
        // list gives an empty list.
        val events =
            networkManager?.getEvents(obj, timeFrom, timeTo, count, count)?.list?.map { it.toUIModel() }
                ?: listOf()
        return events
    }

    suspend fun sendEvent(
        objid: String,
        message: String,
        source: String,
        from: Long? = 0,
        to: Long? = 0,
        whentime: Long? = 0,
        eventtype: Int? = 0,
        priority: Int? = 4,
        lifespan: Int? = 1
    ) {
        val parameters = JsonObject().apply {
            addProperty("objid", objid)
            addProperty("msg", message)
            addProperty("source", source)
            // Millisecond times become whole seconds by integer division, e.g. 1700000000123
            // becomes 1700000000; a null stays null.
            addProperty("from", from?.div(1000))
            addProperty("to", to?.div(1000))
            addProperty("when", whentime?.div(1000))
            addProperty("eventtype", eventtype)
            addProperty("priority", priority)
            addProperty("lifespan", lifespan)
        }

        // The geo object is sent with no properties.
        val geoJson = JsonObject().apply {

        }
        networkManager?.sentEvent("create", parameters, geoJson)

    }

    suspend fun getObjects(): List<DeviceUIModel> {
        val objects = networkManager?.getObjectsList()?.list?.map { it.toUIModel() } ?: listOf()
        return objects
    }

    suspend fun getObject(objid: String): DeviceUIModel {
        // A null manager, or a list without the object, yields the default DeviceUIModel.
        return networkManager?.getObjectItem(objid)?.list?.firstOrNull()?.toUIModel() ?: DeviceUIModel()
    }

    suspend fun getMedia(
        objid: String,
        returnType: String = DEFAULT_VIDEO_RETURN_TYPE
    ): MediaUIModel? {
        // Live and snapshot requests differ only in the mode string passed to the same getMedia
        // call.
        return networkManager?.getMedia(objid, 1, returnType, "live")?.result?.toUIModel()
    }

    suspend fun getArchiveMedia(
        objid: String,
        returnType: String = DEFAULT_VIDEO_RETURN_TYPE,
        timeFrom: String? = null,
        timeTo: String? = null
    ): MediaUIModel? {
        // Null time bounds are sent as empty strings.
        return networkManager?.getMediaArchive(objid, 1, returnType, "archive", timeFrom.orEmpty(), timeTo.orEmpty())?.result?.toUIModel()
    }

    suspend fun getSnapshot(
        objid: String,
        returnType: String = DEFAULT_VIDEO_RETURN_TYPE
    ): MediaUIModel? {
        return networkManager?.getMedia(objid, 1, returnType, "snapshot")?.result?.toUIModel()
    }

    suspend fun loginInfo(): LoginInfoResponse? {
        return networkManager?.loginInfo()
    }

    @Deprecated("Use method: getVersion()")
    suspend fun checkApiVersion(): VersionUIModel? {
        return networkManager?.checkVersion()?.toUIModel()
    }

    // Video Auth
    suspend fun verifyLogin(code: String): JsonObject {
        return networkManager?.verifyLogin(code) ?: JsonObject()
    }

    suspend fun changePassword(old: String, newPass: String): JsonObject {
        return networkManager?.changePassword(old, newPass) ?: JsonObject()
    }

    suspend fun login(
        userName: String,
        password: String,
        encryptionKey: String
    ): JsonObject? {
        // The branch depends on the manager's runtime type. A null manager falls into the else
        // branch, which reads preferences but skips the call and returns null.
        return if (networkManager is JetStreamNetworkManager) {
            val credentials = LoginRequest(name = userName, credentials = password)
            networkManager?.login(credentials)
        } else {
            val preferences: SharedPreferences? =
                context.getSharedPreferences(APPLICATION_PREFERENCES, Context.MODE_PRIVATE)
            // A missing token reads as "", so token_opt becomes "token=".
            val token = preferences?.getString(APPLICATION_TOKEN, "")
            val hashedPassword = password.sha512()
            val token_opt = "token=$token"

            // The credential is sha512(key + sha512(password) + key), so this branch passes only
            // the double hash, never the password as typed.
            networkManager?.login(
                LoginRequest(
                    userName,
                    (encryptionKey + hashedPassword + encryptionKey).sha512(),
                    token_opt
                )
            )
        }

    }

    /**
     * This overload sends the password as given, whatever the manager type.
     */
    suspend fun login(userName: String, password: String): JsonObject? {
        return networkManager?.login(LoginRequest(name = userName, credentials = password))
    }

    suspend fun logout(): JsonObject? {
        return networkManager?.logout()
    }

    suspend fun downloadFile(url: String): InputStream? {
        return networkManager?.downloadFile(url)?.byteStream()
    }

    /**
     * Calls host + "/api/call/version" over a direct HttpURLConnection, without networkManager,
     * and reads the whole body as JSON with a numeric "api" field. Connection failures and a
     * missing field throw. 0.0 is returned only when the stream is null.
     */
    suspend fun getVersion(host: String): Double {
        val url = URL("$host/api/call/version")
        val connection = url.openConnection() as HttpURLConnection
        connection.connect()

        val inputStream: InputStream? = connection.inputStream
        return if (inputStream != null) {
            val data = convertInputStreamToString(inputStream)
            val json = JSONObject(data)
            return json.getDouble("api")
        } else {
            return 0.0
        }
    }

    fun initEnvironmentSync(videoEnvironment: VideoEnvironment) {
        // A version above STRATUS_API_VERSION picks JetStream, and an equal one picks Stratus, the
        // same split as initEnvironment.
        networkManager = if (videoEnvironment.apiVersion > STRATUS_API_VERSION) {
            JetStreamNetworkManager.getInstance(context)
        } else {
            StratusNetworkManager.getInstance(context)
        }
        networkManager?.initService(videoEnvironment)
    }

    suspend fun initEnvironment(videoEnvironment: VideoEnvironment): Double {
        // The scheme comes only from the ssl flag; the address is used as given, with the port if set.
        val scheme = if (videoEnvironment.ssl) "https" else "http"
        val url = "$scheme://${videoEnvironment.address}${if (videoEnvironment.port.isNotEmpty()) ":" + videoEnvironment.port else ""}"
        val apiVersion = getVersion(url)
        // The manager is replaced before initService, so the environment is applied to the newly
        // chosen backend. The returned version lets the caller see which backend applies.
        networkManager = if (apiVersion <= STRATUS_API_VERSION) {
            StratusNetworkManager.getInstance(context)
        } else {
            JetStreamNetworkManager.getInstance(context)
        }
        networkManager?.initService(videoEnvironment)
        return apiVersion
    }
}
