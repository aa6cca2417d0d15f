/*
 * Fetches events for the given devices from millisecondsFrom up to the current time, at most count
 * of them. It replaces each event's device list with the matching entry from devices and hands the
 * result to onSuccess on the main dispatcher.
 */
package com.galdetix.android.vatak.businesslayer

import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel
import com.galdetix.android.vatak.presentationlayer.models.EventUIModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** An interactor to load events of devices.
 * */
internal class ArchiveEventsLoader(private val flow: DevicesFlow,
                                  private val devices: List<DeviceUIModel>,
                                  private val millisecondsFrom: Long,
                                  private val count: Int,
                                  private val onSuccess: (List<EventUIModel>) -> Unit) {

    /** Load all events for all devices.
     * */
    suspend operator fun invoke() {
        devices.run {
            (flow.repository.getEvents(map { it.id }, millisecondsFrom, System.currentTimeMillis(), count)).map {
                // Keep only the device the event belongs to.
                it.apply {
                    // Each event needs at least one device, since first() throws on an empty list;
                    // an id not among devices leaves the list empty.
                    device = devices.filter { it.id == device.first().id }
                }
            }.apply {
                withContext(Dispatchers.Main) {
                    ArchiveEventsDelivery(onSuccess, this@apply)()
                }
            }
        }
    }

}
