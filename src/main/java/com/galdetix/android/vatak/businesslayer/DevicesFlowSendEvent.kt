/*
 * Sends an event for one object through the repository with timestamps set back from now, then
 * passes onSuccess, on the main dispatcher, a model built from the inputs alone.
 */
package com.galdetix.android.vatak.businesslayer

import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel
import com.galdetix.android.vatak.presentationlayer.models.EventUIModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 'Send event' action
 */
suspend fun DevicesFlow.sendEvent(objid: String, message: String, onSuccess: (event: EventUIModel) -> Unit) {
    // Each timestamp reads the clock separately; with now at 100000 ms, preGps is 65000, gps 95000
    // and pvs 90000.
    val preGps: Long = (System.currentTimeMillis()) - (35 * 1000)
    val gps: Long = (System.currentTimeMillis()) - (5 * 1000)
    val pvs: Long = (System.currentTimeMillis()) - (10 * 1000)
    val gunshot: Int = 1
    val noMotion: Int = 4
    val bothMotionAndGps: Int = 1
    repository.sendEvent(
        objid,
        message,
        "4",
        preGps,
        gps,
        pvs,
        gunshot,
        noMotion,
        bothMotionAndGps
    )
    withContext(Dispatchers.Main) {
        onSuccess(
            EventUIModel(
                device = listOf(DeviceUIModel(id = objid)),
                message = message
            )
        )
    }
}
