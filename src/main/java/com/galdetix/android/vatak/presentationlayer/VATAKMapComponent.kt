/*
 * Sets up the plugin's map component. It themes the plugin context, restores a saved video
 * environment from shared preferences into the common repository, and then registers seven
 * drop-down receivers, each with a filter for its own show action. The environment is loaded on
 * the calling thread during onCreate, before any receiver exists.
 */
package com.galdetix.android.vatak.presentationlayer

import android.content.Context
import android.content.Intent
import com.galdetix.android.dropdown.DropDownMapComponent
import com.galdetix.android.dropdown.DropDownReceiver
import com.galdetix.android.ipc.AtakBroadcast
import com.galdetix.android.maps.MapView
import com.galdetix.android.vatak.R
import com.galdetix.android.vatak.constants.APPLICATION_CRDS
import com.galdetix.android.vatak.constants.APPLICATION_PREFERENCES
import com.galdetix.android.vatak.datalayer.models.VideoEnvironment
import com.galdetix.android.vatak.datalayer.repository.CommonRepository
import com.galdetix.android.vatak.presentationlayer.dashboard.DashboardDropDownReceiver
import com.galdetix.android.vatak.presentationlayer.events.ArchiveEventsDropDownReceiver
import com.galdetix.android.vatak.presentationlayer.events.EventsDropDownReceiver
import com.galdetix.android.vatak.presentationlayer.login.LoginDropDownReceiver
import com.galdetix.android.vatak.presentationlayer.objects.CameraDetailsDropDownReceiver
import com.galdetix.android.vatak.presentationlayer.objects.CamerasDropDownReceiver
import com.galdetix.android.vatak.presentationlayer.settings.SettingsDropDownReceiver
import com.google.gson.Gson

class VATAKMapComponent : DropDownMapComponent() {
    /**
     * Keeps the context passed to onCreate; the data layer is initialised with view.context
     * instead.
     */
    private var templateContext: Context? = null

    override fun onCreate(context: Context, intent: Intent, view: MapView) {
        // The theme is set before super.onCreate and before any receiver is built, so views later
        // inflated from this context use it.
        context.setTheme(R.style.AppTheme)
        super.onCreate(context, intent, view)
        templateContext = context
        // Runs before setupDropDownReceivers, so the repository already holds an environment when
        // the receivers are constructed.
        initDataLayer(view.context)
        setupDropDownReceivers(view, context)
    }

    @Deprecated("Will be replaced by async operation")
    private fun initDataLayer(context: Context) {
        val prefs = context.getSharedPreferences(APPLICATION_PREFERENCES, Context.MODE_PRIVATE)
        // Each string in the set is one JSON-serialised VideoEnvironment; with nothing saved the
        // set is empty and the default environment is used.
        val savedCreds = prefs.getStringSet(APPLICATION_CRDS, setOf())
        val gson = Gson()
        val credList = mutableListOf<VideoEnvironment>()
        savedCreds?.forEach {
            // Gson maps each JSON entry onto VideoEnvironment fields by name.
            credList.add(gson.fromJson(it, VideoEnvironment::class.java))
        }
        // Use the first environment marked as logged in, or an empty default one
        val selectedEnv = credList.firstOrNull { it.isLoggedIn } ?: VideoEnvironment()
        // Sync variant: the repository takes the environment on the calling thread, during
        // onCreate.
        CommonRepository.getInstance(context).initEnvironmentSync(selectedEnv)
    }

    /**
     * The same two variables are reused for all seven receivers; each receiver gets a fresh filter
     * that holds only its own SHOW_PLUGIN action, so it is matched on that action alone.
     */
    private fun setupDropDownReceivers(view: MapView, context: Context){
        var ddr: DropDownReceiver = CamerasDropDownReceiver(view, context)
        var ddFilter = AtakBroadcast.DocumentedIntentFilter().apply{
            addAction(CamerasDropDownReceiver.SHOW_PLUGIN)
        }
        registerDropDownReceiver(ddr, ddFilter)

        ddr = DashboardDropDownReceiver(view, context)
        ddFilter = AtakBroadcast.DocumentedIntentFilter().apply {
            addAction(DashboardDropDownReceiver.SHOW_PLUGIN)
        }
        registerDropDownReceiver(ddr, ddFilter)

        ddr = EventsDropDownReceiver(view, context)
        ddFilter = AtakBroadcast.DocumentedIntentFilter().apply {
            addAction(EventsDropDownReceiver.SHOW_PLUGIN)
        }
        registerDropDownReceiver(ddr, ddFilter)


        ddr = ArchiveEventsDropDownReceiver(view, context)
        ddFilter = AtakBroadcast.DocumentedIntentFilter().apply {
            addAction(ArchiveEventsDropDownReceiver.SHOW_PLUGIN)
        }
        registerDropDownReceiver(ddr, ddFilter)


        ddr = LoginDropDownReceiver(view, context)
        ddFilter = AtakBroadcast.DocumentedIntentFilter().apply {
            addAction(LoginDropDownReceiver.SHOW_PLUGIN)
        }
        registerDropDownReceiver(ddr, ddFilter)

        ddr = SettingsDropDownReceiver(view, context)
        ddFilter = AtakBroadcast.DocumentedIntentFilter().apply {
            addAction(SettingsDropDownReceiver.SHOW_PLUGIN)
        }
        registerDropDownReceiver(ddr, ddFilter)

        ddr = CameraDetailsDropDownReceiver(view, context)
        ddFilter = AtakBroadcast.DocumentedIntentFilter().apply {
            addAction(CameraDetailsDropDownReceiver.SHOW_PLUGIN)
        }
        registerDropDownReceiver(ddr, ddFilter)
    }


    /**
     * Only delegates to the base class; nothing extra is released here.
     */
    override fun onDestroyImpl(context: Context, view: MapView) {
        super.onDestroyImpl(context, view)
    }

    companion object {
        private const val TAG = "VATAKMapComponent"
    }
}
