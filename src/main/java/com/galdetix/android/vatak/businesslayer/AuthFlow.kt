/*
 * Signs in to video servers and keeps saved server credentials, each stored as a Gson JSON string
 * inside one string set in private shared preferences. Logged-in state is a flag inside each saved
 * entry: loginToEnvironment sets it and saves the entry, logout clears it in every entry, and
 * initEnvironment, enteredEnvironment and loginIfPossible pick the first flagged entry. Network
 * calls go through repository in coroutines started on mScope with the IO dispatcher, and success
 * callbacks are switched to the main dispatcher. Failures reach onFail through the handler built
 * by gerErrorHandler and added to each launch.
 */
package com.galdetix.android.vatak.businesslayer

import android.content.Context
import com.galdetix.android.vatak.constants.APPLICATION_CRDS
import com.galdetix.android.vatak.constants.APPLICATION_PREFERENCES
import com.galdetix.android.vatak.constants.APPLICATION_SESSION
import com.galdetix.android.vatak.constants.APPLICATION_TOKEN
import com.galdetix.android.vatak.constants.STRATUS_API_VERSION
import com.galdetix.android.vatak.datalayer.models.VideoEnvironment
import com.galdetix.android.vatak.presentationlayer.models.VersionUIModel
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class AuthFlow(private val context: Context) : BaseFlow(context) {

    /**
     * Hands the repository the flagged saved entry, or a default VideoEnvironment() when none is
     * flagged or nothing is saved, so the repository is set up even before any login.
     */
    fun initEnvironment(onSuccess: () -> Unit, onFail: (String) -> Unit) {
        mScope.launch(Dispatchers.IO + gerErrorHandler {
            onFail(it.message)
        }) {
            val sharedPrefs = context.getSharedPreferences(APPLICATION_PREFERENCES, Context.MODE_PRIVATE)
            val savedCreds = sharedPrefs.getStringSet(APPLICATION_CRDS, setOf())
            val gson = Gson()

            val allEnvs: List<VideoEnvironment> = savedCreds?.map {
                gson.fromJson(it, VideoEnvironment::class.java)
            } ?: listOf()
            // Saved entries sit in an unordered set, so if more than one is flagged, which one
            // wins depends on iteration order.
            val enteredEnv: VideoEnvironment? = allEnvs.firstOrNull {
                it.isLoggedIn
            }
            repository.initEnvironment(enteredEnv ?: VideoEnvironment())
            withContext(Dispatchers.Main) {
                onSuccess()
            }
        }
    }

    /**
     * Same lookup as initEnvironment but synchronous and without touching the repository; returns
     * null when no entry is flagged.
     */
    fun enteredEnvironment(): VideoEnvironment? {
        val sharedPrefs = context.getSharedPreferences(APPLICATION_PREFERENCES, Context.MODE_PRIVATE)

        val gson = Gson()

        val alreadySavedEnvs = sharedPrefs.getStringSet(APPLICATION_CRDS, HashSet())

        return alreadySavedEnvs?.map {
            gson.fromJson(it, VideoEnvironment::class.java)
        }?.firstOrNull {
            it.isLoggedIn
        }
    }

    /**
     * True only when a flagged entry's stored apiVersion, written at login, is above
     * STRATUS_API_VERSION; false when nobody is logged in.
     */
    fun hasNewApi(): Boolean {
        val ve = enteredEnvironment()
        return if (ve != null)
            ve.apiVersion > STRATUS_API_VERSION
        else false
    }

    /**
     * Checks run in order and stop at the first failure, so only one message is reported and
     * nothing reaches the repository unless all pass.
     */
    fun changePassword(
        oldPassword: String?,
        newPassword: String?,
        confirmPassword: String?,
        onSuccess: () -> Unit,
        onFail: (String) -> Unit
    ) {
        if (oldPassword.isNullOrBlank()) {
            onFail("Old password shouldn't be empty!")
            return
        }
        if (newPassword.isNullOrBlank()) {
            onFail("New password shouldn't be empty!")
            return
        }
        if (confirmPassword.isNullOrBlank()) {
            onFail("Confirm password shouldn't be empty!")
            return
        }
        if (confirmPassword != newPassword) {
            onFail("New password do not match confirmation password!")
            return
        }
        // By now confirmPassword equals newPassword, so this limits the new password: five
        // characters are rejected, six pass.
        if (confirmPassword.length < 6) {
            onFail("New password should be more then 6 symbols!")
            return
        }

        mScope.launch(Dispatchers.IO + gerErrorHandler { error ->
            onFail(error.message)
        }) {
            repository.changePassword(oldPassword, newPassword)
            withContext(Dispatchers.Main) {
                onSuccess()
            }
        }
    }

    fun verifyLogin(
        code: String,
        onSuccess: () -> Unit,
        onFail: (String) -> Unit)
    {
        mScope.launch(Dispatchers.IO + gerErrorHandler { error ->
            onFail(error.message)
        }) {
            repository.verifyLogin(code)
            withContext(Dispatchers.Main) {
                onSuccess()
            }
        }
    }

    /**
     * Restores a session from the flagged saved entry by logging in again with its stored username
     * and password.
     */
    fun loginIfPossible(onSuccess: () -> Unit, onFail: (String) -> Unit) {
        mScope.launch(Dispatchers.IO + gerErrorHandler { error ->
            onFail(error.message)
        }) {
            val sharedPrefs = context.getSharedPreferences(APPLICATION_PREFERENCES, Context.MODE_PRIVATE)
            val gson = Gson()

            val alreadySavedEnvs = sharedPrefs.getStringSet(APPLICATION_CRDS, HashSet())

            val enteredEnv: VideoEnvironment? = alreadySavedEnvs?.let { listEnv ->
                listEnv.map {
                    gson.fromJson(it, VideoEnvironment::class.java)
                }.firstOrNull { it.isLoggedIn }
            }

            if (enteredEnv != null) {
                // Called with saveCred true, so a successful login rewrites the saved entry with
                // the server's current apiVersion.
                loginToEnvironment(enteredEnv, true, onSuccess, onFail)
            } else {
                withContext(Dispatchers.Main) {
                    onFail("Require login")
                }
            }
        }
    }

    fun getVersion(onSuccess: (String) -> Unit) {
        mScope.launch(Dispatchers.IO + gerErrorHandler {
        }) {
            var versionModel: VersionUIModel? = null
            try {
                versionModel = repository.checkApiVersion()
            } finally {
                VersionUIModel()
            }
            withContext(Dispatchers.Main) {
                onSuccess(versionModel?.apiVersion.orEmpty())
            }
        }
    }

    /**
     * Server logout runs first; if it throws, onFail is called and the token, session and saved
     * entries stay as they were.
     */
    fun logout(onSuccess: () -> Unit, onFail: (String) -> Unit) {
        mScope.launch(Dispatchers.IO + gerErrorHandler { error ->
            onFail(error.message)
        }) {
            repository.logout()

            val sharedPrefs = context.getSharedPreferences(APPLICATION_PREFERENCES, Context.MODE_PRIVATE)

            val gson = Gson()

            // every saved environment is kept, but marked as logged out
            val alreadySavedEnvs = sharedPrefs.getStringSet(APPLICATION_CRDS, HashSet())?.map {
                gson.fromJson(it, VideoEnvironment::class.java)
            }?.map {
                it.isLoggedIn = false
                gson.toJson(it)
            }?.toHashSet()

            withContext(Dispatchers.Main) {
                // Token and session are overwritten with empty strings rather than removed.
                sharedPrefs.edit().putString(APPLICATION_TOKEN, "")
                    .putString(APPLICATION_SESSION, "")
                    .putStringSet(APPLICATION_CRDS, alreadySavedEnvs).apply()
                onSuccess()
            }
        }
    }

    /**
     * Logs in and, when saveCred is true, stores the environment as the flagged entry that later
     * lookups use.
     */
    fun loginToEnvironment(
        videoEnvironment: VideoEnvironment,
        saveCred: Boolean,
        onSuccess: () -> Unit,
        onFail: (String) -> Unit
    ) {
        mScope.launch(Dispatchers.IO + gerErrorHandler { error ->
            onFail(error.message)
        }) {
            repository.initEnvironment(videoEnvironment)
            val scheme = if (videoEnvironment.ssl) "https" else "http"
            val currentVersion = repository.getVersion("$scheme://${videoEnvironment.address}${if (videoEnvironment.port.isNotEmpty()) ":" + videoEnvironment.port else ""}")
            // Servers at or below STRATUS_API_VERSION use the login variant that takes an
            // encryption key; newer servers use the two-argument login.
            if (currentVersion <= STRATUS_API_VERSION) {
                // this login takes the encryption key from the server's login info
                val loginInfo =
                    repository.loginInfo()
                repository.login(
                    videoEnvironment.username,
                    videoEnvironment.password,
                    loginInfo?.loginInfo?.encryptionKey.orEmpty()
                )
            } else {
                repository.login(videoEnvironment.username, videoEnvironment.password)
            }
            // Set before saving so the stored JSON carries the flag and version that
            // enteredEnvironment and hasNewApi read.
            videoEnvironment.isLoggedIn = true
            videoEnvironment.apiVersion = currentVersion
            withContext(Dispatchers.Main) {
                if (saveCred) {
                    saveCredentials(videoEnvironment)
                }
                onSuccess()
            }
        }
    }

    /**
     * Runs on the main dispatcher from loginToEnvironment; apply() writes asynchronously, so the
     * change shows in memory at once and on disk later.
     */
    private fun saveCredentials(env: VideoEnvironment) {
        val sharedPrefs = context.getSharedPreferences(APPLICATION_PREFERENCES, Context.MODE_PRIVATE)

        val gson = Gson()

        // copied, since the set returned by the preferences must not be modified
        val alreadySavedEnvs = HashSet(sharedPrefs.getStringSet(APPLICATION_CRDS, HashSet()))

        // An entry saved earlier for the same server and user is replaced, so signing in again keeps one.
        alreadySavedEnvs.removeAll { gson.fromJson(it, VideoEnvironment::class.java).let { saved ->
            saved.address == env.address && saved.port == env.port && saved.username == env.username } }
        alreadySavedEnvs.add(gson.toJson(env))

        sharedPrefs.edit()
            .putStringSet(APPLICATION_CRDS, alreadySavedEnvs).apply()
    }

    /**
     * Returns every saved entry, logged in or not, as a new list; empty when nothing is saved.
     */
    fun getCredentials(): ArrayList<VideoEnvironment> {
        val sharedPrefs = context.getSharedPreferences(APPLICATION_PREFERENCES, Context.MODE_PRIVATE)
        val savedCreds = sharedPrefs.getStringSet(APPLICATION_CRDS, setOf())

        val gson = Gson()
        val list = ArrayList<VideoEnvironment>()

        savedCreds?.forEach {
            list.add(gson.fromJson(it, VideoEnvironment::class.java))
        }

        return list
    }

    /**
     * Removes only an entry whose stored JSON text equals the current serialization of env, so
     * every field, including isLoggedIn and apiVersion, has to match.
     */
    fun removeCredentials(env: VideoEnvironment) {
        val sharedPrefs = context.getSharedPreferences(APPLICATION_PREFERENCES, Context.MODE_PRIVATE)
        val gson = Gson()

        // copied, since the set returned by the preferences must not be modified
        val alreadySavedEnvs = sharedPrefs.getStringSet(APPLICATION_CRDS, setOf())?.let { HashSet(it) }

        if (alreadySavedEnvs != null)
            alreadySavedEnvs.remove(gson.toJson(env))
        sharedPrefs.edit().putStringSet(APPLICATION_CRDS, alreadySavedEnvs).apply()
    }

}
