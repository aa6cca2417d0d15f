/*
 * Shows archive events in a drop-down, either for the one camera passed in the show intent or,
 * when none is passed, for all known devices, and lets the user zoom to an event's device or play
 * its archived video. onReceive stores the optional camera, shows the layout, wires the buttons
 * and loads cameras. onDropDownVisible fetches events from 30 minutes before now, passing 10. The
 * search button chains a date picker and then a time picker into the shared calendar, and
 * onTimeSet fetches again from that moment, passing 50. A sort dialog reorders the adapter's list
 * by time or name.
 */
package com.galdetix.android.vatak.presentationlayer.events

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TimePicker

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.atak.plugins.impl.PluginLayoutInflater
import com.galdetix.android.dropdown.DropDown
import com.galdetix.android.maps.MapView
import com.galdetix.android.vatak.R
import com.galdetix.android.vatak.constants.MIN_DAYS_TO_SHOW_EVENT
import com.galdetix.android.vatak.extentions.redirectToScreen
import com.galdetix.android.vatak.presentationlayer.adapter.EventsAdapter
import com.galdetix.android.vatak.presentationlayer.base.BaseMarkersDropDownReceiver
import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel
import com.galdetix.android.vatak.presentationlayer.objects.CamerasDropDownReceiver
import com.galdetix.android.vatak.presentationlayer.settings.SettingsDropDownReceiver

import java.util.Calendar
import java.util.concurrent.TimeUnit

import net.cachapa.expandablelayout.ExpandableLayout

class ArchiveEventsDropDownReceiver(
    mapView: MapView,
    private val pluginContext: Context
    )
    : BaseMarkersDropDownReceiver(mapView, pluginContext),
    DropDown.OnStateListener,
    DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener{
    companion object {
        val TAG: String = ArchiveEventsDropDownReceiver::class.java.simpleName
        const val SHOW_PLUGIN = "com.galdetix.android.vatak.presentationlayer.events.ArchiveEventsDropDownReceiver"
        const val META_BUNDLE = "meta.bundle.events.ArchiveEventsDropDownReceiver"
    }
    /**
     * Replaced on every SHOW_PLUGIN intent; null means events and cameras come from the whole
     * device set instead of a single camera.
     */
    private var cameraItem: DeviceUIModel? = null
    /**
     * Inflated once at construction and reused each time the drop-down opens, so initUI sets
     * listeners on the same views again on every show.
     */
    private val eventsLayout =
        PluginLayoutInflater.inflate(pluginContext, R.layout.layout_events_archive, null)
    private val expandableLayout: ExpandableLayout = eventsLayout.findViewById(R.id.expandable_layout)
    /**
     * Shared state: onDropDownVisible resets it, the date and time callbacks edit it step by step,
     * and both fetches read their start time from it.
     */
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * Both callbacks read the event's first device id: the first zooms the map to it, the second
     * plays the archive.
     */
    private val eventsAdapter = EventsAdapter(
        {
            zoomToObject(it.device.first().id)
        },
        {
            // Without a given camera, load the event's device before playing its archive
            if(cameraItem == null) {
                // With deviceManager null the safe call skips the lookup, so nothing plays.
                deviceManager?.getObject(it.device.first().id,
                    { objectItem ->
                        playArchiveVideo(it, objectItem)
                    }, { message -> handleError(message) })
            }else{
                playArchiveVideo(it, cameraItem)
            }
        },
    )

    override fun disposeImpl() {
    }

    override fun onReceive(context: Context, intent: Intent) {


        when (intent.action) {
            SHOW_PLUGIN -> {
                //Check if we received an object to show its archive events
                 cameraItem = intent.getParcelableExtra<DeviceUIModel?>(META_BUNDLE)
                // Passing this as the listener routes visibility, size and close callbacks to this
                // receiver.
                showDropDown(
                    eventsLayout, HALF_WIDTH, FULL_HEIGHT,
                    FULL_WIDTH, HALF_HEIGHT, false, this
                )

                initUI()
                loadCameras()
            }
        }
    }

    private fun initUI() {
        eventsLayout.findViewById<ImageView>(R.id.menu_button).setOnClickListener {
            expandableLayout.toggle()
        }
        // Each menu entry redirects and then collapses the menu.
        eventsLayout.findViewById<Button>(R.id.menu_cameras_button).setOnClickListener {
            redirectToScreen(CamerasDropDownReceiver.SHOW_PLUGIN)
            expandableLayout.toggle()
        }
        eventsLayout.findViewById<Button>(R.id.menu_events_button).setOnClickListener {
            redirectToScreen(EventsDropDownReceiver.SHOW_PLUGIN)
            expandableLayout.toggle()
        }
        eventsLayout.findViewById<Button>(R.id.menu_settings_button).setOnClickListener {
            redirectToScreen(SettingsDropDownReceiver.SHOW_PLUGIN)
            expandableLayout.toggle()
        }

        // Unlike the menu entries, this redirect leaves the menu as it is.
        eventsLayout.findViewById<ImageView>(R.id.history_button).setOnClickListener {
            redirectToScreen(EventsDropDownReceiver.SHOW_PLUGIN)
        }
        eventsLayout.findViewById<ImageView>(R.id.sort_events).setOnClickListener {
            showFilter()
        }
        eventsLayout.findViewById<ImageView>(R.id.search_event).setOnClickListener {
            showDateTimePicker()
        }
        eventsLayout.findViewById<RecyclerView>(R.id.events_recycle_view)?.apply {
            adapter = eventsAdapter
            layoutManager = LinearLayoutManager(mapView.context)
        }
    }

    private fun showDateTimePicker() {
        // Opens on the calendar's current date, which is 30 minutes before the last showing or the
        // last picked date.
        val myDatePickerDialog = DatePickerDialog(mapView.context, this, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
        val datePicker = myDatePickerDialog.datePicker
        // The earliest selectable day lies MIN_DAYS_TO_SHOW_EVENT days back, e.g. 7 days gives now
        // minus 604,800,000 ms.
        datePicker.minDate = System.currentTimeMillis() - TimeUnit.MILLISECONDS.convert(MIN_DAYS_TO_SHOW_EVENT, TimeUnit.DAYS)
        myDatePickerDialog.show()
    }

    override fun onCameraLoaded() {
        // A given camera narrows the adapter to a one-item list; otherwise every loaded camera is
        // used.
        eventsAdapter.setCameras(cameraItem?.let {
            listOf(it)
        } ?: cameras)
    }

    override fun handleError(message: String) {
        handleActionMessage(message)
    }

    override fun onDropDownSelectionRemoved() {
    }

    override fun onDropDownVisible(v: Boolean) {
        // Sets the shared calendar to 30 minutes before now on every call, shown or hidden. It is
        // also the picker's default.
        calendar.timeInMillis = System.currentTimeMillis()
        calendar.add(Calendar.MINUTE, -30)
        // Fetches only when the drop-down becomes visible; with no camera, the keys of the marker
        // map serve as the device list. At 14:00 the request starts at 13:30 in epoch
        // milliseconds.
        if(v) deviceManager?.getArchiveEvents(cameraItem?.let {
            listOf(it)
        } ?: markerManager.markers.keys.map { it },calendar.time.time, 10,
                {
                    eventsAdapter.setData(it)
                }, { errorMessage -> handleError(errorMessage) })
    }

    override fun onDropDownSizeChanged(width: Double, height: Double) {
    }

    override fun onDropDownClose() {
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        // Sets year, month and day together; month is zero-based as DatePicker gives it, and hour
        // and minute stay as they were.
        calendar[year, month] = dayOfMonth
        // Opens on the calendar's hour and minute, in 24-hour format when the device is set to it.
        val mTimePicker = TimePickerDialog(
            mapView.context,
            this,
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            DateFormat.is24HourFormat(mapView.context)
        )
        //show time picker dialog
        mTimePicker.show()

    }

    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        // Only hour and minute change; seconds and milliseconds remain from the earlier reset.
        calendar[Calendar.HOUR_OF_DAY] = hourOfDay
        calendar[Calendar.MINUTE] = minute
        // The result replaces the adapter's data rather than adding to it.
        deviceManager?.getArchiveEvents(cameraItem?.let {
            listOf(it)
        } ?: markerManager.markers.keys.map { it } ,calendar.time.time, 50, {
            eventsAdapter.setData(it)
        }, { errorMessage -> handleError(errorMessage) })
    }

    private fun showFilter() {
        // The map view is passed only for layout parameters; with false the view is not attached
        // to it.
        val view = LayoutInflater.from(pluginContext)
            .inflate(R.layout.layout_filter, mapView as ViewGroup, false)
        // Sorting happens at once on each click; Close only dismisses the dialog.
        view.findViewById<RadioButton>(R.id.time_az).setOnClickListener {
            eventsAdapter.sortTimeAZ()
        }
        view.findViewById<RadioButton>(R.id.time_za).setOnClickListener {
            eventsAdapter.sortTimeZA()
        }
        view.findViewById<RadioButton>(R.id.name_az).setOnClickListener {
            eventsAdapter.sortNameAZ()
        }
        view.findViewById<RadioButton>(R.id.name_za).setOnClickListener {
            eventsAdapter.sortNameZA()
        }
        val builder = AlertDialog.Builder(mapView.context)
        builder.setTitle("Sort events")
        builder.setView(view)

        builder.setPositiveButton(
            "Close", null
        )
        val alert = builder.create()
        alert.show()
    }
}
