/*
 * Wraps an already loaded event list with its callback, so invoking it hands the list to onSuccess
 * unchanged.
 */
package com.galdetix.android.vatak.businesslayer

import com.galdetix.android.vatak.presentationlayer.models.EventUIModel

/**
 * Loaded events handed to onSuccess.
 * */
typealias Delivery =  List<EventUIModel>

internal class ArchiveEventsDelivery(private val onSuccess: (List<EventUIModel>) -> Unit,
                             private val events: Delivery) {

    operator fun invoke() {
        onSuccess(events)
    }

}
