/*
 * Shows the events drop-down panel and keeps its list current. When a SHOW_PLUGIN intent arrives,
 * the receiver opens the panel, wires the menu and the recycler, and starts a camera load; when
 * that load finishes, onCameraLoaded passes the cameras to the adapter. The receiver registers
 * itself as the drop-down's state listener. Because of this, becoming visible hands loadEvents to
 * SyncClock's tick and becoming hidden stops that clock. Event lists arrive in onEventUpdated and
 * replace the adapter's data, while taps on a row either zoom to the event's first device or look
 * that device up to play its archive video.
 */
package com.galdetix.android.vatak.presentationlayer.events

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.atak.plugins.impl.PluginLayoutInflater
import com.galdetix.android.dropdown.DropDown
import com.galdetix.android.maps.MapView
import com.galdetix.android.vatak.R
import com.galdetix.android.vatak.businesslayer.SyncClock
import com.galdetix.android.vatak.extentions.redirectToScreen
import com.galdetix.android.vatak.presentationlayer.adapter.EventsAdapter
import com.galdetix.android.vatak.presentationlayer.base.BaseMarkersDropDownReceiver
import com.galdetix.android.vatak.presentationlayer.models.EventUIModel
import com.galdetix.android.vatak.presentationlayer.objects.CamerasDropDownReceiver
import com.galdetix.android.vatak.presentationlayer.settings.SettingsDropDownReceiver

import net.cachapa.expandablelayout.ExpandableLayout

class EventsDropDownReceiver(mapView: MapView, pluginContext: Context) :
    BaseMarkersDropDownReceiver(mapView, pluginContext), EventsCallback, DropDown.OnStateListener {

    companion object {
        val TAG: String = EventsDropDownReceiver::class.java.simpleName

        const val SHOW_PLUGIN = "com.galdetix.android.vatak.presentationlayer.events.EventsDropDownReceiver"
    }

    /**
     * The layout is inflated once per receiver and reused on every show, so each initUI call sets
     * its listeners and adapter again on the same views.
     */
    private val eventsLayout: View = PluginLayoutInflater.inflate(pluginContext, R.layout.layout_events, null)
    private val expandableLayout = eventsLayout.findViewById<ExpandableLayout>(R.id.expandable_layout)
    private val eventsAdapter: EventsAdapter = EventsAdapter(
        {
            // Uses the id of the first entry in the event's device list, so the event is expected
            // to carry at least one device.
            zoomToObject(it.device.first().id)
        },
        {
            // Does nothing when deviceManager is null. The archive video plays only after the
            // device lookup succeeds, and a failed lookup goes to handleError.
            deviceManager?.getObject(it.device.first().id, { device ->
                playArchiveVideo(it, device)
            }, { message -> handleError(message) })
        }
    )

    override fun disposeImpl() {
    }

    override fun onReceive(context: Context, intent: Intent) {
        // An intent with no action is ignored rather than compared.
        val action = intent.action ?: return
        if (action == SHOW_PLUGIN) {
            // Passing this as the listener is what routes visibility changes to onDropDownVisible,
            // which starts and stops event loading.
            showDropDown(eventsLayout, HALF_WIDTH, FULL_HEIGHT, FULL_WIDTH,
                HALF_HEIGHT, false, this)
            initUI()
            loadCameras()
        }
    }

    private fun initUI() {
        // The collapse icon and the events button only toggle the menu, while the cameras and
        // settings buttons also toggle it after redirecting, and the history button redirects
        // without touching it.
        eventsLayout.findViewById<ImageView>(R.id.collapse_expand).setOnClickListener {
            expandableLayout.toggle()
        }
        eventsLayout.findViewById<Button>(R.id.menu_cameras_button).setOnClickListener {
            redirectToScreen(CamerasDropDownReceiver.SHOW_PLUGIN)
            expandableLayout.toggle()
        }
        eventsLayout.findViewById<ImageView>(R.id.history_button).setOnClickListener {
            redirectToScreen(ArchiveEventsDropDownReceiver.SHOW_PLUGIN)
        }
        eventsLayout.findViewById<Button>(R.id.menu_events_button).setOnClickListener {
            expandableLayout.toggle()
        }
        eventsLayout.findViewById<Button>(R.id.menu_settings_button).setOnClickListener {
            redirectToScreen(SettingsDropDownReceiver.SHOW_PLUGIN)
            expandableLayout.toggle()
        }
        // The safe call skips recycler setup when the layout has no view with this id.
        eventsLayout.findViewById<RecyclerView>(R.id.events_recycler)?.apply {
            adapter = eventsAdapter
            // The layout manager is built from the map view's context, not the plugin context used
            // to inflate the layout.
            layoutManager = LinearLayoutManager(mapView.context)
        }
    }

    override fun onCameraLoaded() {
        eventsAdapter.setCameras(cameras)
    }

    override fun handleError(message: String) {
        handleActionMessage(message)
    }

    override fun onDropDownSelectionRemoved() {
    }

    override fun onDropDownVisible(v: Boolean) {
        // Registers this receiver as the events callback on every visibility change, before the
        // clock can run loadEvents.
        setEventCallback(this)
        if (v) {
            SyncClock.getInstance(mapView).tick {
                loadEvents()
            }
        } else {
            SyncClock.getInstance(mapView).stop()
        }
    }

    override fun onDropDownSizeChanged(width: Double, height: Double) {
    }

    override fun onDropDownClose() {
    }

    override fun onEventCreated(event: EventUIModel) {}

    /**
     * Each update replaces the adapter's whole list rather than merging into it.
     */
    override fun onEventUpdated(events: List<EventUIModel>) {
        eventsAdapter.setData(events)
    }
}
