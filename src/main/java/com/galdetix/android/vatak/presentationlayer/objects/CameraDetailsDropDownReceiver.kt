/*
 * Shows a drop-down pane with one camera's details: its name, online status, a preview snapshot
 * and a list of recent events. An intent with the SHOW_PLUGIN action carries the camera as a
 * parcelable, which is stored in camera before initUI binds views and listeners to it. While the
 * pane is visible, a SyncClock tick callback refreshes the snapshot and the events, and hiding or
 * closing the pane stops the clock. A date dialog and then a time dialog fill the shared calendar
 * field to request archive video for the chosen moment. EventsCallback methods push event changes
 * into the same adapter.
 */
package com.galdetix.android.vatak.presentationlayer.objects

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.text.format.DateFormat
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.atak.plugins.impl.PluginLayoutInflater
import com.galdetix.android.dropdown.DropDown
import com.galdetix.android.maps.MapView
import com.galdetix.android.maps.Marker
import com.galdetix.android.vatak.R
import com.galdetix.android.vatak.businesslayer.DevicesFlow
import com.galdetix.android.vatak.businesslayer.SyncClock
import com.galdetix.android.vatak.extentions.getSwappedTimestamp
import com.galdetix.android.vatak.extentions.redirectToObjectArchiveEvents
import com.galdetix.android.vatak.extentions.redirectToScreen
import com.galdetix.android.vatak.extentions.showWarning
import com.galdetix.android.vatak.presentationlayer.adapter.EventsAdapter
import com.galdetix.android.vatak.presentationlayer.base.BaseMarkersDropDownReceiver
import com.galdetix.android.vatak.presentationlayer.events.EventsCallback
import com.galdetix.android.vatak.presentationlayer.icons.IconProvider
import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel
import com.galdetix.android.vatak.presentationlayer.models.EventUIModel
import com.galdetix.android.vatak.presentationlayer.settings.SettingsDropDownReceiver

import java.util.Calendar

import net.cachapa.expandablelayout.ExpandableLayout

class CameraDetailsDropDownReceiver(mapView: MapView, private val pluginContext: Context) :
    BaseMarkersDropDownReceiver(mapView, pluginContext),
    DropDown.OnStateListener,
    DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener, EventsCallback {

    companion object {
        /**
         * Extra key under which the intent carries the DeviceUIModel read in onReceive.
         */
        const val META_BUNDLE = "meta.bundle.camera.details"
        val TAG: String = CameraDetailsDropDownReceiver::class.java.simpleName
        /**
         * Intent action that onReceive answers by storing the camera and opening this pane.
         */
        const val SHOW_PLUGIN = "com.galdetix.android.vatak.presentationlayer.events.CameraDetailsDropDownReceiver"

    }

    /**
     * Inflated once at construction and reused on every show, so listeners set again in initUI
     * replace the earlier ones rather than stacking.
     */
    private val rootLayout: View =
        PluginLayoutInflater.inflate(pluginContext, R.layout.layout_camera_details, null)

    /**
     * Set from each SHOW_PLUGIN intent and null before the first one, in which case snapshot and
     * event polling do nothing.
     */
    private var camera: DeviceUIModel? = null

    private val expandableLayout: ExpandableLayout =
        rootLayout.findViewById(R.id.expandable_layout)
    private var iconManager: IconProvider = IconProvider(rootLayout.context)
    /**
     * Holds the date and time picked across the two dialogs and is never reset, so each new date
     * dialog opens on the last chosen day.
     */
    private val calendar: Calendar = Calendar.getInstance()

    /**
     * Row taps zoom to the first device of the event, and play taps open archive video for the
     * camera shown now.
     */
    private val eventsAdapter = EventsAdapter(
        onClickItem = {
            // Zoom to the device of the event
            zoomToObject(it.device.first().id)
        },
        onPlayClickItem = {
            playArchiveVideo(it, camera)
        },
    )

    override fun disposeImpl() {}
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            SHOW_PLUGIN -> {
                // Must be assigned before initUI, which reads it to fill the title and status.
                camera =
                    intent.getParcelableExtra(META_BUNDLE)
                showDropDown(
                    rootLayout,
                    HALF_WIDTH,
                    FULL_HEIGHT,
                    FULL_WIDTH,
                    HALF_HEIGHT,
                    false,
                    this
                )
                initUI()
            }
        }
    }

    private fun initUI() {
        rootLayout.findViewById<ImageView>(R.id.collapse_menu_button).setOnClickListener {
            expandableLayout.toggle()
        }
        rootLayout.findViewById<Button>(R.id.menu_cameras_button)
            .setOnClickListener {
                redirectToScreen(CamerasDropDownReceiver.SHOW_PLUGIN)
                expandableLayout.toggle()
            }
        rootLayout.findViewById<Button>(R.id.menu_settings_button)
            .setOnClickListener {
                redirectToScreen(SettingsDropDownReceiver.SHOW_PLUGIN)
                expandableLayout.toggle()
            }
        rootLayout.findViewById<ImageView>(R.id.previewImage)?.apply {
            setOnClickListener {
                // Only an explicit true starts live video, so a null camera gets the same warning
                // as an offline one.
                if (camera?.isCameraOnline == true) {
                    playLiveVideo(camera)
                } else {
                    mapView.context.showWarning("Camera is offline")
                }
            }
        }
        rootLayout.findViewById<ImageView>(R.id.history_button)
            .setOnClickListener {
                redirectToObjectArchiveEvents(camera)
            }
        rootLayout.findViewById<ImageView>(R.id.time_picker).setOnClickListener {
            showDateTimePicker()
        }
        rootLayout.findViewById<ImageView>(R.id.back_button).setOnClickListener {
            closeDropDown()
        }
        val recycler = rootLayout.findViewById<RecyclerView>(R.id.events_list)
        // With no camera delivered, the title and status keep whatever the layout already held.
        camera?.let { loadedCamera ->
            rootLayout.findViewById<TextView>(R.id.title_text)?.text = loadedCamera.name
            val statusIndicator = rootLayout.findViewById<TextView>(R.id.statusIndicator)
            statusIndicator?.text = loadedCamera.status
            // For example, an online camera shows its status text in green, and any other camera
            // in yellow.
            if (loadedCamera.isCameraOnline) {
                statusIndicator?.setTextColor(pluginContext.resources.getColor(R.color.green))
            } else {
                statusIndicator?.setTextColor(pluginContext.resources.getColor(R.color.yellow))
            }
        }

        recycler?.apply {
            adapter = eventsAdapter
            layoutManager = LinearLayoutManager(mapView.context)
        }
    }

    fun updateEvents(events: List<EventUIModel>) {
        eventsAdapter.setData(events)
        // Collecting ids into a set turns each marker red once, even when its device has several
        // events. Each event needs at least one device, since first() throws on an empty list. Ids
        // with no map item are skipped.
        events.mapTo(HashSet()) { it.device.first().id }.forEach { id ->
            (mapView.getMapItem(id) as Marker?)?.setIcon(iconManager.getRedIcon())
        }
    }

    fun loadSnapshot(objectId: String) {
        // A new DevicesFlow is made on each call, and the decoded bitmap replaces the preview
        // image.
        val deviceManager = DevicesFlow(mapView.context)
        deviceManager.getSnapshot(objectId,
            { image ->
                rootLayout.findViewById<ImageView>(R.id.previewImage)?.apply {
                    setImageBitmap(BitmapFactory.decodeStream(image))
                }
            }, { errorMessage -> handleError(errorMessage) })
    }

    private fun showDateTimePicker() {
        // Starts the two-step pick: choosing a date calls onDateSet, which then opens the time
        // dialog.
        DatePickerDialog(
            mapView.context,
            this,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DATE)
        ).show()
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // DatePicker months are zero-based like Calendar.MONTH, so picking 5 March stores month 2
        // as given.
        calendar.set(year, month, dayOfMonth)
        // The time dialog follows the device's 12- or 24-hour setting.
        TimePickerDialog(
            mapView?.context,
            this,
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            DateFormat.is24HourFormat(mapView?.context)
        ).show()
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calendar.set(Calendar.MINUTE, minute)
        // calendar.time.time is the chosen moment in epoch milliseconds. The request is skipped
        // when deviceManager is null, and on success the returned media plays for the current
        // camera.
        deviceManager?.getArchiveVideo(
            camera?.id.orEmpty(),
            calendar.time.time,
            { mediaItem -> playArchiveMedia(mediaItem, camera) },
            { error -> handleError(error) })
    }

    override fun onDropDownSelectionRemoved() {}
    override fun onDropDownVisible(v: Boolean) {
        if (v) {
            // Each tick reloads the snapshot and asks for events from the getSwappedTimestamp(-20)
            // time up to now, with a limit argument of 5. The results replace the list and turn
            // markers red through updateEvents.
            SyncClock.getInstance(mapView).tick {
                camera?.let { camera ->
                    loadSnapshot(camera.id)
                    deviceManager?.getLastObjectEvents(listOf(camera),
                        Calendar.getInstance().getSwappedTimestamp(-20),
                        System.currentTimeMillis(),
                        5,
                        { updateEvents(it) },
                        { handleError(it) }
                    )
                }
            }
        } else {
            // Stopping on hide keeps polling from running behind a hidden pane, and
            // onDropDownClose stops it as well.
            SyncClock.getInstance(mapView).stop()
        }
    }

    override fun handleError(message: String) {
        // Failures from the snapshot, archive and event requests all end here.
        handleActionMessage(message)
    }

    override fun onDropDownSizeChanged(width: Double, height: Double) {}
    override fun onDropDownClose() {
        SyncClock.getInstance(mapView).stop()
    }

    override fun onCameraLoaded() {
    }

    override fun onEventCreated(event: EventUIModel) {
        // Adds a single event without replacing the list, unlike onEventUpdated and updateEvents,
        // which reset it through setData.
        eventsAdapter.addCustomEvent(event)
    }

    override fun onEventUpdated(events: List<EventUIModel>) {
        eventsAdapter.setData(events)
    }
}
