/*
 * Shows a searchable camera list in a map drop-down and refreshes each camera's events on a timer.
 * A SHOW_PLUGIN broadcast opens the layout, then initUI wires the menu, search field and
 * RecyclerView, calls loadCameras, registers this receiver for event callbacks and starts the
 * event timer. Loaded cameras and event updates come back through the EventsCallback methods and
 * are pushed into CamerasAdapter. The timer stops when the drop-down closes or a camera row is
 * clicked, and startTimer only builds a new Timer once stopTimer has cleared the field.
 */
package com.galdetix.android.vatak.presentationlayer.objects

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.atak.plugins.impl.PluginLayoutInflater
import com.galdetix.android.dropdown.DropDown
import com.galdetix.android.gui.EditText
import com.galdetix.android.maps.MapView
import com.galdetix.android.vatak.R
import com.galdetix.android.vatak.extentions.redirectToScreen
import com.galdetix.android.vatak.extentions.showWarning
import com.galdetix.android.vatak.presentationlayer.adapter.CamerasAdapter
import com.galdetix.android.vatak.presentationlayer.base.BaseMarkersDropDownReceiver
import com.galdetix.android.vatak.presentationlayer.events.EventsCallback
import com.galdetix.android.vatak.presentationlayer.events.EventsDropDownReceiver
import com.galdetix.android.vatak.presentationlayer.models.EventUIModel
import com.galdetix.android.vatak.presentationlayer.settings.SettingsDropDownReceiver

import java.util.Timer
import java.util.TimerTask

import net.cachapa.expandablelayout.ExpandableLayout

/**
 * Acts as its own EventsCallback and drop-down state listener, so loading results and close events
 * both come back to this class.
 */
class CamerasDropDownReceiver(
    mapView: MapView,
    pluginContext: Context
) : BaseMarkersDropDownReceiver(
    mapView, pluginContext
), EventsCallback, DropDown.OnStateListener {

    /**
     * Inflated once when the receiver is built, so every later show reuses the same views and
     * listeners.
     */
    private val rootView = PluginLayoutInflater.inflate(pluginContext, R.layout.layout_cameras, null)
    private val expandableLayout = rootView.findViewById<ExpandableLayout>(R.id.expandable_layout)
    private val menuLayout = rootView.findViewById<LinearLayout>(R.id.include)
    private val searchView = menuLayout.findViewById<EditText>(R.id.search_view)
    /**
     * Null means no timer is running; startTimer creates one on demand.
     */
    private var eventsTimer: Timer? = null

    /**
     * A row click stops polling and opens details, and it zooms only when latitude and longitude
     * are both non-zero, so a camera at (0.0, 31.2) is not zoomed to.
     */
    private val camerasAdapter =
        CamerasAdapter(onItemClick = { objectItem ->
            stopTimer()
            openDetails(objectItem)
            if (objectItem.location.latitude != 0.0 && objectItem.location.longitude != 0.0)
                zoomToObject(objectItem)
        }, onPlayClickItem = {
            if (it.isCameraOnline) {
                // Playback is tried only for cameras marked online.
                playLiveVideo(it)
            } else {
                mapView.context.showWarning("Camera is offline")
            }
        })

    companion object {
        val TAG: String = CamerasDropDownReceiver::class.java.simpleName
        const val SHOW_PLUGIN = "com.galdetix.android.plugintemplate.SHOW_PLUGIN"
        const val META_BUNDLE = "meta.bundle.cameras"
    }

    override fun disposeImpl() {

    }

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without an action is ignored before initUI runs.
        val action = intent.action ?: return
        when (action) {
            SHOW_PLUGIN -> {
                // This receiver is the state listener, so closing the drop-down stops the timer.
                showDropDown(
                    rootView, HALF_WIDTH, FULL_HEIGHT,
                    FULL_WIDTH, HALF_HEIGHT, false, this
                )
            }
        }
        // Runs for any non-null action, not only SHOW_PLUGIN.
        initUI()
    }

    private fun initMenu() {
        rootView.findViewById<ImageView>(R.id.menuToggle).setOnClickListener {
            expandableLayout.toggle()
        }

        rootView.findViewById<Button>(R.id.menu_cameras_button).setOnClickListener {
            expandableLayout.toggle()
        }

        rootView.findViewById<Button>(R.id.menu_events_button).setOnClickListener {
            redirectToScreen(EventsDropDownReceiver.SHOW_PLUGIN)
            expandableLayout.toggle()
        }

        rootView.findViewById<Button>(R.id.menu_settings_button).setOnClickListener {
            redirectToScreen(SettingsDropDownReceiver.SHOW_PLUGIN)
            expandableLayout.toggle()
        }
    }


    /**
     * Order matters: the adapter must be attached before loadCameras so onCameraLoaded has a list
     * to fill.
     */
    private fun initUI() {

        initMenu()
        val cameraRecycler = rootView.findViewById<RecyclerView>(R.id.camera_recycler)
        cameraRecycler.adapter = camerasAdapter

        cameraRecycler.layoutManager =
            LinearLayoutManager(mapView.context)

        searchView?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke filters with the whole current text, not just the changed
                // characters.
                camerasAdapter.filterCameras(s.toString())
            }
        })
        loadCameras()
        // Registered before the timer starts, so the first loadEvents result already reaches
        // onEventUpdated.
        setEventCallback(this)
        // If a timer already exists, the new task is added to it rather than replacing it.
        startTimer()

    }

    override fun onDropDownSelectionRemoved() {

    }

    override fun onDropDownVisible(visible: Boolean) {

    }

    override fun onDropDownSizeChanged(width: Double, height: Double) {

    }

    /**
     * Called because this receiver was passed as the state listener in showDropDown.
     */
    override fun onDropDownClose() {
        stopTimer()
    }

    override fun handleError(message: String) {
        handleActionMessage(message)
    }

    override fun onCameraLoaded() {
        // Cameras with more events come first, e.g. event counts 1, 4, 2 are shown as 4, 2, 1.
        camerasAdapter.setData(cameras.sortedByDescending { it.events.size })
        zoomToCenter()
    }

    override fun onEventCreated(event: EventUIModel) {

    }

    override fun onEventUpdated(events: List<EventUIModel>) {
        camerasAdapter.updateEvents(events)
    }

    // Reloads events every 10 seconds, starting after 5 seconds
    private fun startTimer() {
        (eventsTimer ?: Timer().also { eventsTimer = it }).schedule(object : TimerTask() {
            // TimerTask runs on the Timer's own background thread, not the UI thread.
            override fun run() {
                loadEvents()
            }
        }, 5000L, 10000L)
    }

    /**
     * A cancelled java.util.Timer cannot schedule new tasks, so the field is cleared to make
     * startTimer create a fresh one.
     */
    private fun stopTimer() {
        eventsTimer?.cancel()
        eventsTimer = null
    }
}
