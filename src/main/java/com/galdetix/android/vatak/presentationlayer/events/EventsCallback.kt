/*
 * Receives one newly created event or a list of updated events.
 */
package com.galdetix.android.vatak.presentationlayer.events

import com.galdetix.android.vatak.presentationlayer.models.EventUIModel

interface EventsCallback {
    fun onEventCreated(event: EventUIModel)
    fun onEventUpdated(events: List<EventUIModel>)
}
