/*
 * Loads camera objects, fetches their events from a start time taken from the calendar, attaches
 * each event to its camera by id, and returns the cameras on the main thread.
 */
package com.galdetix.android.vatak.businesslayer

import com.galdetix.android.vatak.extentions.getSwappedTimestamp
import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DevicesFlow.loadCameras(onSuccess: (List<DeviceUIModel>) -> Unit) {
    // The type check ignores case, so "Camera" also matches.
    val devices = repository.getObjects().filter { it.type.equals("camera", true) }
    val objectIds = devices.map { it.id }
    val calendar = Calendar.getInstance()
    val from = calendar.getSwappedTimestamp()
    val events = repository.getEvents(objectIds, from)
    // add all events to the device
    devices.forEach {
        // Events whose first device matches no listed camera are left unattached.
        if (events.any { event -> event.device.first().id == it.id }) {
            it.events.addAll(events.filter { event -> event.device.first().id == it.id })
        }
    }
    withContext(Dispatchers.Main) {
        onSuccess(devices)
    }
}
