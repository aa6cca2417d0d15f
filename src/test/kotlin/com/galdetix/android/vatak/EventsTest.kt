/*
 * Covers the events drop-down and the archive list. Recent events are awaited until polling fills
 * the list, and a tap must move the map. Archive events are opened twice, sorted by message, then
 * filtered by a date and time set in the picker dialogs. One test calls DevicesFlow directly for a
 * camera the server does not list.
 */
package com.galdetix.android.vatak

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import com.galdetix.android.vatak.businesslayer.DevicesFlow
import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** Recent events on the clock, and archive events since a picked time. */
@RunWith(RobolectricTestRunner::class)
class EventsTest : ServerTest() {
    /**
     * Message texts of every row in the given list.
     */
    private fun messages(list: Int) = host.rows(list).map { host.text(it, R.id.event_name) }

    @Test
    fun recentEventsArePolledAndTapZoomsToTheCamera() {
        host.settings(showMarkers = true, showCounter = true)
        signedIn()
        host.find<Button>(R.id.event_button).performClick()
        host.idle()
        // Rows come from polling, so the test waits until the first ones arrive.
        host.waitFor { messages(R.id.events_recycler).isNotEmpty() }
        val row = host.rows(R.id.events_recycler).single()
        assertEquals("Motion detected", host.text(row, R.id.event_name))
        assertEquals("Main Gate", host.text(row, R.id.event_device))
        row.performClick()
        // Tapping an event focuses the map on its camera, Main Gate at latitude 32.0853.
        host.waitFor { host.mapView.mapController.focus?.latitude == 32.0853 }
    }

    @Test
    fun aCameraTheServerNoLongerListsComesBackAsTheEmptyModel() {
        signedIn()
        var answer: Any? = null
        // Both callbacks store into answer, so an error would also reach the assertion and fail it
        // unless it equals the empty DeviceUIModel.
        DevicesFlow(host.activity).getObject("999", { answer = it }, { answer = it })
        host.waitFor { answer != null }
        assertEquals(DeviceUIModel(), answer)
    }

    @Test
    fun archiveEventsSincePickedTimeAndSorted() {
        host.settings(showMarkers = true, showCounter = true)
        signedIn()
        host.find<Button>(R.id.event_button).performClick()
        host.idle()
        host.find<ImageView>(R.id.history_button).performClick()
        host.idle()
        host.waitFor { messages(R.id.events_recycle_view).size == 2 }
        // Two more ARCHIVE broadcasts and about a second of idling must not add rows: the list
        // still holds the same two events.
        host.broadcast(PluginHost.ARCHIVE)
        host.broadcast(PluginHost.ARCHIVE)
        repeat(20) { Thread.sleep(50); host.idle() }
        assertEquals(2, messages(R.id.events_recycle_view).size)

        host.find<ImageView>(R.id.sort_events).performClick()
        val sort = ShadowAlertDialog.getLatestAlertDialog()
        // name_za orders messages from Z to A, and name_az from A to Z.
        sort.findViewById<RadioButton>(R.id.name_za).performClick()
        assertEquals(listOf("Video loss", "Motion detected"), messages(R.id.events_recycle_view))
        sort.findViewById<RadioButton>(R.id.name_az).performClick()
        assertEquals(listOf("Motion detected", "Video loss"), messages(R.id.events_recycle_view))

        // Twenty minutes before now. The date picker gets the date of that moment, so just after
        // midnight it is the previous day.
        val since = Calendar.getInstance().apply { add(Calendar.MINUTE, -20) }
        host.find<ImageView>(R.id.search_event).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(since[Calendar.YEAR], since[Calendar.MONTH], since[Calendar.DAY_OF_MONTH])
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        host.idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(since[Calendar.HOUR_OF_DAY], since[Calendar.MINUTE])
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        host.idle()
        // Only "Motion detected" is newer than the picked time, so "Video loss" drops out.
        host.waitFor { messages(R.id.events_recycle_view) == listOf("Motion detected") }
    }
}
