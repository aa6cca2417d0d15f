/*
 * Checks the cameras drop-down and a camera's details after signing in through ServerTest. Rows
 * are read through host helpers, and each asynchronous load is awaited with host.waitFor before
 * anything is asserted about it.
 */
package com.galdetix.android.vatak

import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.galdetix.android.gui.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The cameras drop-down and a camera's details. */
@RunWith(RobolectricTestRunner::class)
class CamerasTest : ServerTest() {
    /**
     * Reads the name text of every row the camera list shows.
     */
    private fun names() = host.rows(R.id.camera_recycler).map { host.text(it, R.id.camera_name) }

    private fun openCameras() {
        signedIn()
        host.find<Button>(R.id.camera_button).performClick()
        host.idle()
        // Waits for all four cameras, so later assertions see the full list.
        host.waitFor { names().size == 4 }
    }

    @Test
    fun camerasAreSortedByEventsAndSearchedByName() {
        openCameras()
        // "(1)" follows the name of a camera with one event, and that camera sorts first.
        assertEquals("Main Gate (1)", names().first())
        // The search must match regardless of case: "PARK" keeps only "Parking Lot".
        host.find<EditText>(R.id.search_view).setText("PARK")
        assertEquals(listOf("Parking Lot"), names())
        // Clearing the search brings back every row, so Warehouse can be found.
        host.find<EditText>(R.id.search_view).setText("")
        val warehouse = host.rows(R.id.camera_recycler).first { host.text(it, R.id.camera_name) == "Warehouse" }
        warehouse.findViewById<ImageButton>(R.id.view_camera).performClick()
        assertEquals("Camera is offline", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun closingTheCamerasStopsTheirEventTimer() {
        // java.util.Timer names its thread "Timer-" plus a number, so the set difference between
        // before and after opening finds the timer this screen starts.
        fun timers() = Thread.getAllStackTraces().keys.filter { it.name.startsWith("Timer-") }.toSet()
        signedIn()
        val before = timers()
        host.find<Button>(R.id.camera_button).performClick()
        host.idle()
        val camerasTimer = timers() - before
        assertEquals(1, camerasTimer.size)
        // After the LOGIN broadcast replaces the drop-down, that timer thread must end.
        host.broadcast(PluginHost.LOGIN)
        host.waitFor { camerasTimer.none { it.isAlive } }
    }

    @Test
    fun detailsShowTheCameraItsSnapshotAndRecentEvents() {
        openCameras()
        host.rows(R.id.camera_recycler).first().performClick()
        host.idle()
        assertEquals("Main Gate", host.text(host.shown!!, R.id.title_text))
        // Opening details moves the map focus to the camera; 32.0853 is Main Gate's latitude.
        host.waitFor { host.mapView.mapController.focus?.latitude == 32.0853 }
        assertEquals("NORMAL", host.text(host.shown!!, R.id.statusIndicator))
        // The NORMAL status is drawn in yellow.
        assertEquals(host.activity.getColor(R.color.yellow), host.find<TextView>(R.id.statusIndicator).currentTextColor)
        host.waitFor { host.find<ImageView>(R.id.previewImage).drawable != null && host.rows(R.id.events_list).isNotEmpty() }
        assertEquals("Motion detected", host.text(host.rows(R.id.events_list).single(), R.id.event_name))

        host.find<ImageView>(R.id.history_button).performClick()
        host.idle()
        host.waitFor { host.rows(R.id.events_recycle_view).size == 1 }
        assertEquals("Main Gate", host.text(host.rows(R.id.events_recycle_view).single(), R.id.event_device))

        // After DETAILS is broadcast again, back must leave the details for a screen without a
        // back button, and some screen must still be shown.
        host.broadcast(PluginHost.DETAILS)
        host.find<ImageView>(R.id.back_button).performClick()
        host.idle()
        assertTrue(host.shown!!.findViewById<android.view.View>(R.id.back_button) == null)
        assertNotNull(host.shown)
    }
}
