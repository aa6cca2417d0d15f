/*
 * Fetches up to count events for the given devices in a time range, replaces each event's devices
 * with the matching requested models, and then passes the events to the callback on the main
 * thread.
 */
package com.galdetix.android.vatak.businesslayer

import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel
import com.galdetix.android.vatak.presentationlayer.models.EventUIModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DevicesFlow.fetchLastObjectEvents(devices: List<DeviceUIModel>,
                                                      timeFrom: Long,
                                                      timeTo: Long,
                                                      count: Int,
                                                      onSuccess: (List<EventUIModel>) -> Unit
) {
    val events = repository.getEvents(devices.map { it.id }, timeFrom, timeTo, count)
    // replace each event's device with the matching requested devices
    events.forEach {
        // Matching uses the id of the event's first device, so each event must carry at least one
        // device.
        it.device = devices.filter { device -> device.id == it.device.first().id }
    }
    withContext(Dispatchers.Main) {
        onSuccess(events)
    }
}
