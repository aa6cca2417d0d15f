/*
 * Keeps a map from each device model to the marker state shown for it. setMarkersState rebuilds
 * the map from a device list, and openReadEvents updates entries one device at a time. Because the
 * constructor is private, an instance can only be obtained through the companion.
 */
package com.galdetix.android.vatak.businesslayer

import com.galdetix.android.maps.MapView
import com.galdetix.android.vatak.datalayer.network.SingletonHolder
import com.galdetix.android.vatak.presentationlayer.MarkerState
import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel

class MarkerManager
private constructor(private val mapView: MapView) {

    var markers: HashMap<DeviceUIModel, MarkerState> = HashMap()
        set(mar) {
            field.clear()
            field.putAll(mar)
        }

    fun setMarkersState(cameras: ArrayList<DeviceUIModel>) {
        markers.clear()
        for (camera in cameras) {
            // The order of the checks matters: a device with any events is ACTIVE whatever its
            // status. For example, status "OFFLINE" with one event gives ACTIVE, and status
            // "OFFLINE" with no events gives OFFLINE.
            val state = when {
                camera.events.isNotEmpty() -> MarkerState.ACTIVE
                camera.status != "NORMAL" -> MarkerState.OFFLINE
                else -> MarkerState.NORMAL
            }
            markers[camera] = state

        }

    }

    fun loadMarkers() {

    }

    fun hideMarkers() {

    }

    fun showMarkers() {

    }

    fun setEvents() {

    }

    fun openReadEvents(objectItem: DeviceUIModel) {

        // Matches on id rather than map equality, so every key with the same id is checked. Only
        // ACTIVE entries change to NORMAL; other states are left unchanged.
        for(item in markers.keys){
            if(item.id == objectItem.id){

                if (markers[item] == MarkerState.ACTIVE) {

                    markers[item] = MarkerState.NORMAL

                }

            }
        }
    }

    companion object : SingletonHolder<MarkerManager, MapView>(::MarkerManager)
}
