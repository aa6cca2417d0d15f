/*
 * Drives the live and archive players through the plug-in's screens against a VideoServer, one
 * fresh PluginHost and server per test, both closed by ServerTest after each test. Each test signs
 * in, opens a player by clicking through drop-downs, then checks the player dialog, which is found
 * by its fragment tag once its view exists. Several tests finish with advance so that tasks the
 * players post with a delay run while the host is still open.
 */
package com.galdetix.android.vatak

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.core.os.bundleOf
import com.galdetix.android.vatak.presentationlayer.base.PlayerBaseFragment
import com.galdetix.android.vatak.presentationlayer.changepassword.ChangePasswordDialogFragment
import com.galdetix.android.vatak.presentationlayer.models.MediaUIModel
import com.galdetix.android.vatak.presentationlayer.players.ArchivePlayerFragment
import com.galdetix.android.vatak.presentationlayer.verification.VerificationFragment
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The live and archive players on the native stand-in, and marking an event. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest : ServerTest() {
    /**
     * Needs a signed-in dashboard, so it calls signedIn before touching the camera button. If no
     * row is named "Parking Lot", first throws NoSuchElementException. The returned dialog is the
     * one tagged "play_live", returned once its view is built.
     */
    private fun openLiveParkingLot(): DialogFragment {
        signedIn()
        host.find<Button>(R.id.camera_button).performClick()
        host.idle()
        // The camera list fills only after the server answers, so this polls; if the data never
        // yields four rows, waitFor fails with "timed out" after ten seconds.
        host.waitFor { host.rows(R.id.camera_recycler).size == 4 }
        host.rows(R.id.camera_recycler).first { host.text(it, R.id.camera_name) == "Parking Lot" }
            .findViewById<ImageButton>(R.id.view_camera).performClick()
        return player("play_live")
    }

    @Test
    fun livePlayerPlaysPausesRewindsAndCloses() {
        val live = openLiveParkingLot()
        assertEquals("Parking Lot", host.text(live.requireView(), R.id.title_text_view))
        assertTrue(showsVideo(live))
        live.requireView().findViewById<ImageView>(R.id.pause_button).performClick()
        assertTrue(visible(live, R.id.play_button))
        live.requireView().findViewById<ImageView>(R.id.play_button).performClick()
        assertTrue(visible(live, R.id.pause_button))
        live.requireView().findViewById<ImageView>(R.id.events_button).performClick()
        assertTrue(visible(live, R.id.events_recycler))

        // Reads the private calendar field of PlayerBaseFragment by reflection. The test keeps
        // this one reference, so later checks only see changes made to this Calendar object, not a
        // Calendar that replaces it.
        val streamStart = PlayerBaseFragment::class.java.getDeclaredField("calendar").apply { isAccessible = true }.get(live) as Calendar
        val opened = streamStart.timeInMillis
        // Real time has to pass so that replay has a later clock to work from. The check then only
        // requires that replay leaves the start time no more than 15 seconds before the moment the
        // player opened.
        Thread.sleep(2000)
        live.requireView().findViewById<ImageView>(R.id.replay_button).performClick()
        assertTrue(streamStart.timeInMillis > opened - 15_000)

        live.requireView().findViewById<ImageView>(R.id.rewind_button).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        host.idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        host.idle()
        assertTrue(showsVideo(live))

        live.requireView().findViewById<ImageView>(R.id.close_button).performClick()
        host.idle()
        assertNull(host.activity.supportFragmentManager.findFragmentByTag("play_live"))
        // Runs main-looper tasks due within six seconds of virtual time, so delayed work from the
        // closed player runs before the host closes.
        advance(6000)
    }

    @Test
    fun archivePlayerPlaysAnEventAndSwitchesToLive() {
        signedIn()
        host.find<Button>(R.id.event_button).performClick()
        host.idle()
        host.waitFor { host.rows(R.id.events_recycler).isNotEmpty() }
        // single() fails unless the events list bound exactly one row.
        host.rows(R.id.events_recycler).single().findViewById<ImageView>(R.id.event_play).performClick()
        val archive = player("play_archive")
        assertEquals("Main Gate", host.text(archive.requireView(), R.id.title_text_view))
        assertTrue(showsVideo(archive))
        archive.requireView().findViewById<ImageView>(R.id.live_button).performClick()
        // The switch to live goes through delayed main-looper work, so the virtual clock is moved
        // on before the live dialog, tagged "cameras", is looked up.
        advance(600)
        val live = player("cameras")
        assertTrue(showsVideo(live))
        assertNull(host.activity.supportFragmentManager.findFragmentByTag("play_archive"))
        advance(6000)
    }

    @Test
    fun playersAndDialogsComeBackWhenTheHostWindowIsRecreated() {
        openLiveParkingLot()
        val manager = host.activity.supportFragmentManager
        // Builds the archive player directly from a MediaUIModel instead of going through the
        // events list.
        ArchivePlayerFragment.newInstance(host.pluginContext, bundleOf(ArchivePlayerFragment.ARG_MEDIA to
            MediaUIModel("abc", "rtsp://127.0.0.1/archive/101?stream=1"))).show(manager, "play_archive")
        VerificationFragment.newInstance(host.pluginContext).show(manager, "verification")
        ChangePasswordDialogFragment.newInstance(host.pluginContext).show(manager, "change_password")
        host.idle()
        // Recreate destroys and rebuilds the host window. host.activity then returns the new
        // window, and each dialog must have been restored by its FragmentManager with a built
        // view.
        host.controller.recreate()
        assertEquals("Parking Lot", host.text(player("play_live").requireView(), R.id.title_text_view))
        for (tag in listOf("play_archive", "verification", "change_password")) assertNotNull(tag, player(tag).view)
    }

    @Test
    fun markedEventReachesTheServerAndTheEventList() {
        val live = openLiveParkingLot()
        live.requireView().findViewById<ImageView>(R.id.send_event_button).performClick()
        host.idle()
        // The mark dialog is a child of the live player, not of the host window, so it is looked
        // up in the player's childFragmentManager.
        val mark = live.childFragmentManager.findFragmentByTag("cameras") as DialogFragment
        mark.requireView().findViewById<EditText>(R.id.event_message).setText("Car left open")
        mark.requireView().findViewById<Button>(R.id.send_event).performClick()
        // The dialog removes itself only after the server has accepted the mark, so its absence
        // shows the send finished.
        host.waitFor { live.childFragmentManager.findFragmentByTag("cameras") == null }
        live.requireView().findViewById<ImageView>(R.id.close_button).performClick()
        host.idle()

        // Opening the events drop-down makes it load events again. The check then passes only if
        // the new mark came back from the server with the camera's name as its device.
        host.broadcast(PluginHost.EVENTS)
        host.waitFor { host.rows(R.id.events_recycler).any { host.text(it, R.id.event_name) == "Car left open" } }
        assertEquals("Parking Lot", host.text(host.rows(R.id.events_recycler).first { host.text(it, R.id.event_name) == "Car left open" }, R.id.event_device))
    }
}
