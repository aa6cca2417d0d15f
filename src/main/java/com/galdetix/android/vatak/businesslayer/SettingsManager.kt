/*
 * Reads and writes two marker display switches through LocalStorageManager, under the keys defined
 * in the companion. A switch that was never saved reads as false.
 */
package com.galdetix.android.vatak.businesslayer

import android.content.Context
import com.galdetix.android.vatak.datalayer.local.LocalStorageManager

open class SettingsManager(private val context : Context) : BaseFlow(context) {

    private val localStorage = LocalStorageManager(context)

    fun saveShowMarkers(showMarkers: Boolean) {
        localStorage.saveParam(
            KEY_MARKERS_SHOW,
            showMarkers
        )
    }

    /**
     * Read from storage on every access, so it reflects the latest saveShowMarkers call.
     */
    val showMarkers: Boolean get() {
        return localStorage.getBoolean(KEY_MARKERS_SHOW)
    }

    val showMarkersEvents: Boolean get() {
        return localStorage.getBoolean(KEY_MARKERS_EVENT_COUNTER)
    }

    fun saveShowMarkersEvents(showMarkersEvents: Boolean) {
        localStorage.saveParam(
            KEY_MARKERS_EVENT_COUNTER,
            showMarkersEvents
        )
    }

    companion object {
        const val KEY_MARKERS_SHOW = "settings.show.markers"
        const val KEY_MARKERS_EVENT_COUNTER = "settings.show.markers.counter"

    }
}
