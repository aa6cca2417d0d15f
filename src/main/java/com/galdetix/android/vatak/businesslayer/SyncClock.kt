/*
 * Runs a callback repeatedly on a java.util.Timer background thread. tick replaces any running
 * timer, fires first after one second and then every SYNC_TIMER_PERIOD milliseconds, and stop
 * cancels it.
 */
package com.galdetix.android.vatak.businesslayer

import com.galdetix.android.maps.MapView
import com.galdetix.android.vatak.constants.SYNC_TIMER_PERIOD
import com.galdetix.android.vatak.datalayer.network.SingletonHolder
import java.util.Timer
import java.util.TimerTask

class SyncClock
private constructor(private val mapView: MapView) {

    private var timer: Timer? = null

    fun tick(tickListener: () -> Unit) {
        // Cancelling first means repeated tick calls on one instance never leave an older timer
        // still firing.
        stop()

        timer = Timer()
        timer?.schedule(
            object : TimerTask() {
                override fun run() {
                    tickListener()
                }
            },
            1 * 1000,
            (SYNC_TIMER_PERIOD)
        )
    }

    fun stop() {
        timer?.cancel()
        timer = null
    }

    companion object : SingletonHolder<SyncClock, MapView>(::SyncClock)
}
