/*
 * Keeps a list of devices fetched through DevicesFlow, has MarkerManager derive a state for each,
 * and rebuilds the map's root group with one marker per device whenever the list, the settings or
 * the read state change. Events fetched for the loaded devices go to an optional EventsCallback
 * and turn the matching markers red. Marker titles carry an event count when the settings allow
 * it. A marker reaching state 4 or changing z-order opens that device's details. Camera moves run
 * on new threads, and loadEvents only covers devices already loaded by loadCameras.
 */
package com.galdetix.android.vatak.presentationlayer.base

import android.content.Context
import com.galdetix.android.maps.DefaultMapGroup
import com.galdetix.android.maps.MapItem
import com.galdetix.android.maps.MapView
import com.galdetix.android.maps.Marker
import com.galdetix.android.vatak.businesslayer.DevicesFlow
import com.galdetix.android.vatak.businesslayer.MarkerManager
import com.galdetix.android.vatak.businesslayer.SettingsManager
import com.galdetix.android.vatak.extentions.getSwappedTimestamp
import com.galdetix.android.vatak.extentions.redirectToObjectDetailsScreen
import com.galdetix.android.vatak.presentationlayer.MarkerState
import com.galdetix.android.vatak.presentationlayer.events.EventsCallback
import com.galdetix.android.vatak.presentationlayer.icons.IconProvider
import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel
import com.galdetix.android.vatak.presentationlayer.models.EventUIModel
import com.galdetix.coremap.maps.coords.GeoPoint
import java.util.Calendar

/**
 * Subclasses implement onCameraLoaded, and each marker built here registers this receiver as its
 * state listener.
 */
abstract class BaseMarkersDropDownReceiver(mapView: MapView, pluginContext: Context) : BaseDropDownReceiver(mapView, pluginContext), Marker.OnStateChangedListener {
    companion object {
        val TAG = BaseMarkersDropDownReceiver::class.java.simpleName

        const val META_BUNDLE = "meta.bundle.cameras.markers"
    }

    private var iconManager = IconProvider(pluginContext)
    protected val markerManager = MarkerManager.getInstance(mapView)
    private val cameraList = ArrayList<DeviceUIModel>()
    protected val cameras: ArrayList<DeviceUIModel>
        get() = cameraList

    /**
     * When mapView has no context, both managers are null: the load calls then do nothing, and
     * both settings default to true.
     */
    val deviceManager = mapView.context?.let { DevicesFlow(it) }
    private val settingsManager = mapView.context?.let { SettingsManager(it) }

    private var eventCallback: EventsCallback? = null

    protected fun setEventCallback(callback: EventsCallback) {
        eventCallback = callback
    }

    /**
     * The query sends the current cameraList, a start time from getSwappedTimestamp(-20), the
     * current time in milliseconds and 15, so loadCameras must have filled the list first.
     */
    protected fun loadEvents() {
        deviceManager?.getLastObjectEvents(
            cameraList, Calendar.getInstance().getSwappedTimestamp(
                -20
            ), System.currentTimeMillis(), 15, { events ->
                eventCallback?.onEventUpdated(events)
                // Only icons of markers already on the map change here, and the next
                // refreshMarkers sets icons again from MarkerManager states.
                updateMarkersState(events)
            }) { errorMessage -> handleError(errorMessage) }
    }

    fun loadCameras() {
        deviceManager?.getCameras({ cameras ->
            setCameras(cameras)
            onCameraLoaded()
        }) {
            handleError(it)
        }
    }

    /**
     * cameraList is refilled in place, so the cameras getter always returns the same list object.
     * It is updated before the redraw because the z-order listeners look devices up in it.
     */
    private fun setCameras(cameras: ArrayList<DeviceUIModel>) {

        cameraList.clear()
        cameraList.addAll(cameras)


        markerManager.setMarkersState(cameras)
        refreshMarkers()
    }

    abstract fun onCameraLoaded()

    /**
     * An empty list is handed to MarkerManager, so the redraw leaves the map empty, and the
     * zero-point centre call returns without moving.
     */
    fun onLogout() {
        cameraList.clear()
        markerManager.setMarkersState(cameraList)
        refreshMarkers()
    }

    /**
     * These four methods only redraw: visibility comes from the settings read during the refresh,
     * so a caller must change those settings before calling them.
     */
    protected fun showMarkers() {
        refreshMarkers()
    }

    protected fun showEventCounter() {
        refreshCounter()
    }

    protected fun hideMarkers() {
        refreshMarkers()
    }

    protected fun hideEventCounter() {
        refreshCounter()
    }

    private fun refreshCounter() {
        val showEventCounter = settingsManager?.showMarkersEvents ?: true

        markerManager.markers.keys.forEach {
            // Devices whose marker is not on the map give null and are skipped. Example: "Gate"
            // with 3 events becomes "Gate (3)", and with none it becomes "Gate " with a trailing
            // space.
            val marker = mapView.getMapItem(it.id) as Marker?
            marker?.title =
                it.name + " " + if (showEventCounter && it.events.size > 0) "(${it.events.size})" else ""

            // The title is persisted so the change reaches the map's event dispatcher.
            marker?.persist(
                mapView.mapEventDispatcher,
                null,
                javaClass
            )
        }
    }

    private fun updateMarkersState(events: List<EventUIModel>) {
        // The set collapses several events from one device into a single icon change, and only the
        // first device of each event is used.
        val updatedItems = HashSet<String>()
        events.forEach { event ->
            updatedItems.add(event.device.first()
                .id)
        }

        updatedItems.forEach { updatedId ->
            val marker = mapView.getMapItem(updatedId) as Marker?
            marker?.icon = iconManager.getRedIcon()
        }
    }

    protected fun zoomToObject(objId: String) {
        // The marker is looked up on the worker thread, and when it is missing a null point goes
        // to panZoomTo.
        Thread {
            mapView?.let {
                it.mapController?.let { controller ->
                    controller.panZoomTo(
                        (mapView?.getMapItem(objId) as Marker?)?.point,
                        30.0,
                        true
                    )
                }
            }
        }.start()
    }

    protected fun zoomToObject(objectItem: DeviceUIModel) {
        val geo = GeoPoint(
            objectItem.location.latitude, objectItem.location.longitude
        )

        Thread {
            mapView?.let {
                it.mapController?.let {
                    it.panZoomTo(geo, 30.0, true)
                }
            }
        }.start()
    }

    protected fun zoomToCenter() {
        // Cameras with a zero latitude or longitude have no known location and are skipped
        val geoPoints = cameras.map {
            if (it.location.latitude == 0.0 || it.location.longitude == 0.0)
                null
            else GeoPoint(
                it.location.latitude,
                it.location.longitude
            )
        }.filterNotNull()

        zoomToCenter(geoPoints)
    }

    protected fun zoomToCenter(geoPoints: List<GeoPoint?>) {
        var latitude = 0.0
        var longitude = 0.0

        val count = geoPoints.size
        // With no point there is no centre, and the map stays where it is.
        if (count == 0) return

        geoPoints.forEach {
            // A null entry still counts in count but adds 0, pulling the centre toward zero.
            latitude += it?.latitude ?: 0.0
            longitude += it?.longitude ?: 0.0
        }

        // A plain arithmetic mean: points (10, 20) and (20, 40) give the centre (15, 30).
        val geo = GeoPoint(latitude / count, longitude / count)

        Thread {
            mapView?.let {
                it.mapController?.let {
                    it.panZoomTo(geo, 30.0, true)
                }
            }
        }.start()
    }

    protected fun openDetails(objectItem: DeviceUIModel) {
        // The events are marked read and the map redrawn before navigating, so the icon and count
        // update first.
        markerManager.openReadEvents(objectItem)
        refreshMarkers()
        redirectToObjectDetailsScreen(objectItem)
    }

    private fun refreshMarkers() {
         val showMarkers = settingsManager?.showMarkers ?: true
         val showEventCounter = settingsManager?.showMarkersEvents ?: true

        // The root group is emptied before the visibility check, so with markers hidden the map
        // shows none.
        mapView.rootGroup.clearItems()
        mapView.rootGroup.clearGroups()

        if (!showMarkers) return

        val geoPoints = arrayListOf<GeoPoint>()

        val markers = markerManager.markers
        markers.keys.forEach {
            val markerState = markers[it]

            val geo = GeoPoint(
                it.location.latitude, it.location.longitude
            )
            // Unlike zoomToCenter(), this list keeps zero coordinates, so they take part in the
            // centre.
            geoPoints.add(geo)

            val m = Marker(geo, it.id)

            m.type = "b-g-n-M-O-B"
            m.setMetaString("how", "h-g-i-g-o")
            m.setMetaString("callsign", it.name + " " +
                    if (showEventCounter && it.events.size > 0) "(${it.events.size})" else ""
            )
            m.setMetaBoolean("adapt_marker_icon", false)

            // The device model is stored on the marker so that onStateChanged can read it back and
            // open its details.
            m.setMetaParcelable(META_BUNDLE, it)

            m.title = it.name + " " +
                    if (showEventCounter && it.events.size > 0) "(${it.events.size})" else ""

            // A missing state gives the gray icon.
            val newIcon = when (markerState) {
                MarkerState.NORMAL -> iconManager.getGreenIcon()
                MarkerState.ACTIVE -> iconManager.getRedIcon()
                else -> iconManager.getGrayIcon()
            }

             m.icon = newIcon
            m.addOnStateChangedListener(this)

            // Each marker gets its own group, named with its UID.
            val dmg = DefaultMapGroup("MyCustomGroup " + m.getUID())
            dmg.addItem(m)

            dmg.getItems().forEach {
                it.addOnZOrderChangedListener(object : MapItem.OnZOrderChangedListener {
                    override fun onZOrderChanged(mapItem: MapItem) {
                        // openDetails redraws every marker, so this listener's marker is replaced
                        // by a new one.
                        cameraList.find { camera ->
                            camera.id == mapItem.getUID()
                        }?.let { camera ->
                            openDetails(camera)
                        }
                    }
                })
            }


            mapView.rootGroup.addGroup(dmg)

            m.persist(mapView.mapEventDispatcher, null, javaClass)
        }

        zoomToCenter(geoPoints)
    }

    override fun onStateChanged(marker: Marker) {
        // Only state 4 opens details. The cast relies on the DeviceUIModel stored under
        // META_BUNDLE in refreshMarkers.
        if (marker.state == 4) {
            val itemObj =  marker.getMetaParcelable(META_BUNDLE) as DeviceUIModel

            openDetails(itemObj)
        }
    }
}
