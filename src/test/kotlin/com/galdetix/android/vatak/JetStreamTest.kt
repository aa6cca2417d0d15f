/*
 * Repeats sign-in, camera, event and password checks against a server reporting API 1.6, so the
 * JetStream path is taken. The saved environment must keep that version, and markers and camera
 * order must match the other path. Snapshots, events and password errors come through GraphQL. One
 * test starts its own VideoServer with an extra event and stops it when done.
 */
package com.galdetix.android.vatak

import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.galdetix.android.maps.Marker
import com.galdetix.android.vatak.datalayer.models.VideoEnvironment
import com.galdetix.android.vatak.datalayer.network.JetStreamNetworkManager
import com.galdetix.android.vatak.presentationlayer.icons.IconProvider
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import videoserver.VideoServer

/** Jobs on the JetStream path (API above 1.5): JSON login, GraphQL cameras and events, snapshots by object id. */
@RunWith(RobolectricTestRunner::class)
class JetStreamTest : ServerTest(api = 1.6) {
    private fun names() = host.rows(R.id.camera_recycler).map { host.text(it, R.id.camera_name) }

    @Test
    fun signInPostsJsonAndMarkersComeFromGraphQL() {
        host.settings(showMarkers = true, showCounter = true)
        signedIn()
        val saved = host.prefs.getStringSet("Preferences.creds", setOf())!!.map { Gson().fromJson(it, VideoEnvironment::class.java) }
        // The API version the server reported is stored with the environment.
        assertEquals(1.6, saved.single().apiVersion, 0.0)
        val icons = IconProvider(host.pluginContext)
        assertEquals("Main Gate (1)", (host.mapView.getMapItem("101") as Marker).title)
        assertEquals(icons.getRedIcon(), (host.mapView.getMapItem("101") as Marker).icon)
        assertEquals(icons.getGreenIcon(), (host.mapView.getMapItem("104") as Marker).icon)
        assertEquals(icons.getGrayIcon(), (host.mapView.getMapItem("103") as Marker).icon)
        // runBlocking calls the suspending loginInfo outside a coroutine, and the server must hand
        // out a non-empty key.
        val loginInfo = runBlocking { JetStreamNetworkManager.getInstance(host.activity).loginInfo() }
        assertTrue(loginInfo.loginInfo.encryptionKey.isNotEmpty())
    }

    @Test
    fun camerasAndDetailsWithSnapshotByObjectId() {
        signedIn()
        host.find<Button>(R.id.camera_button).performClick()
        host.idle()
        host.waitFor { names().size == 4 }
        // Cameras are ordered as on the other path, the one with an event first.
        assertEquals("Main Gate (1)", names().first())
        host.rows(R.id.camera_recycler).first().performClick()
        host.idle()
        assertEquals("Main Gate", host.text(host.shown!!, R.id.title_text))
        // The snapshot and recent events arrive after the title, so both are awaited.
        host.waitFor { host.find<ImageView>(R.id.previewImage).drawable != null && host.rows(R.id.events_list).isNotEmpty() }
        assertEquals("Motion detected", host.text(host.rows(R.id.events_list).single(), R.id.event_name))
    }

    @Test
    fun livePlayerOfAnOnCameraListsItsEventsAndPlaysOneInTheArchivePlayer() {
        // The shared data has no ON camera with an event: this server's data gives the Parking Lot an open one.
        val data = JsonParser.parseString(File(PluginHost.DATA).readText()).asJsonObject
        data.getAsJsonArray("events").add(JsonParser.parseString("""{"objid": "102", "msg": "Car at barrier", "startedAgo": 300}"""))
        // The extended data goes to a temporary file, removed when the JVM exits.
        val file = File.createTempFile("videoserver", ".json").apply { deleteOnExit(); writeText(data.toString()) }
        // Port 0 lets the system pick a free port.
        val onCameraServer = VideoServer("127.0.0.1", 0, 1.6, file.path)
        try {
            // Signs in to this server instead of the default one.
            signedIn(to = onCameraServer)
            host.find<Button>(R.id.camera_button).performClick()
            host.idle()
            host.waitFor { names().size == 4 }
            // With the added event, Parking Lot's name now ends in "(1)".
            host.rows(R.id.camera_recycler).first { host.text(it, R.id.camera_name) == "Parking Lot (1)" }
                .findViewById<ImageButton>(R.id.view_camera).performClick()
            val event = host.rows(R.id.events_recycler, player("play_live").requireView()).single()
            // The event row shows a start and an end time, each with hours, minutes and seconds.
            assertTrue(Regex("\\d\\d:\\d\\d:\\d\\d.* - \\d\\d:\\d\\d:\\d\\d.*").matches(host.text(event, R.id.event_date)))
            event.performClick()
            advance(600)
            val archive = player("cameras")
            assertEquals("Parking Lot", host.text(archive.requireView(), R.id.title_text_view))
            assertTrue(showsVideo(archive))
        } finally {
            // Stopping in finally frees the extra server even when an assertion fails.
            onCameraServer.stop()
        }
    }

    @Test
    fun archiveEventsComeFromGraphQL() {
        host.settings(showMarkers = true, showCounter = false)
        signedIn()
        host.broadcast(PluginHost.ARCHIVE)
        host.waitFor { host.rows(R.id.events_recycle_view).size == 2 }
        // Sorted, because the test does not fix the order of the two events.
        val devices = host.rows(R.id.events_recycle_view).map { host.text(it, R.id.event_device) }.sorted()
        assertEquals(listOf("Main Gate", "Warehouse"), devices)
        val row = host.rows(R.id.events_recycle_view).first()
        row.findViewById<ImageView>(R.id.event_play).performClick()
        // Playing an archive event opens the archive player, titled with that event's camera.
        assertEquals(host.text(row, R.id.event_device), host.text(player("play_archive").requireView(), R.id.title_text_view))
    }

    @Test
    fun changePasswordShowsTheServersGraphQLError() {
        // A wrong current password makes the server answer with a GraphQL error.
        val view = changePasswordDialog("wrong1", "abcdefg")
        view.findViewById<Button>(R.id.confirmButton).performClick()
        // The wait ends once the confirm button is enabled again, which the test takes as the
        // answer having arrived.
        host.waitFor { view.findViewById<Button>(R.id.confirmButton).isEnabled }
        // The server's error message follows a fixed prefix.
        assertEquals("Change password Failed!\nMessage: Current password is wrong", view.findViewById<TextView>(R.id.verificationText).text.toString())
    }
}
