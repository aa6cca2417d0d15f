/*
 * Drives the dashboard through the host. Saved environments are written to the host's preferences
 * as Gson JSON under "Preferences.creds", then picked or deleted in the login dialog. Markers are
 * read from the map view after sign-in. Logout is checked in three places: the preferences, the
 * map and the button text.
 */
package com.galdetix.android.vatak

import android.app.AlertDialog
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.galdetix.android.maps.Marker
import com.galdetix.android.vatak.datalayer.models.VideoEnvironment
import com.galdetix.android.vatak.presentationlayer.icons.IconProvider
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Saved environments, camera markers and logout, from the dashboard. */
@RunWith(RobolectricTestRunner::class)
class DashboardTest : ServerTest() {
    private fun saveEnvironment(user: String, password: String) {
        // The port is the test server's own, so picking this environment reaches it.
        val env = VideoEnvironment(user, password, "127.0.0.1", server.port.toString())
        // commit writes at once, so the dialog opened next already reads the set.
        host.prefs.edit().putStringSet("Preferences.creds", setOf(Gson().toJson(env))).commit()
    }

    private fun environmentDialog(): AlertDialog {
        host.broadcast(PluginHost.DASHBOARD)
        host.find<Button>(R.id.login_button).performClick()
        host.idle()
        // Returns the dialog the login button opened, which lists the saved environments.
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun pickingASavedEnvironmentSignsIn() {
        saveEnvironment("operator", "operator1")
        shadowOf(environmentDialog()).clickOnItem(0)
        // The login button reads "Logout" once the sign-in has finished.
        host.waitFor { host.find<Button>(R.id.login_button).text == "Logout" }
    }

    @Test
    fun deletingAnEnvironmentForgetsItAndAddingOneOpensTheLogin() {
        saveEnvironment("operator", "operator1")
        val dialog = environmentDialog()
        val row = dialog.listView.adapter.getView(0, null, dialog.listView) as LinearLayout
        (row.getChildAt(1) as ImageView).performClick()
        assertTrue(host.prefs.getStringSet("Preferences.creds", null)!!.isEmpty())
        // The positive button of the list dialog opens the login screen, recognised by its address
        // field.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        host.idle()
        assertNotNull(host.shown!!.findViewById(R.id.address_text_view))
    }

    @Test
    fun markersShowEachCameraInItsStateColour() {
        host.settings(showMarkers = true, showCounter = true)
        signedIn()
        val icons = IconProvider(host.pluginContext)
        val gate = host.mapView.getMapItem("101") as Marker
        // Main Gate has one event, so its title ends in "(1)" and its icon is red, while 104 is
        // green and 103 gray.
        assertEquals("Main Gate (1)", gate.title)
        assertEquals(icons.getRedIcon(), gate.icon)
        assertEquals(32.0853, gate.point.latitude, 1e-9)
        assertEquals(icons.getGreenIcon(), (host.mapView.getMapItem("104") as Marker).icon)
        assertEquals(icons.getGrayIcon(), (host.mapView.getMapItem("103") as Marker).icon)
        host.waitFor { host.mapView.mapController.focus != null }
        // The map focus is the mean of the four cameras' latitudes.
        assertEquals((32.0853 + 32.0871 + 32.0832 + 32.0860) / 4, host.mapView.mapController.focus.latitude, 1e-9)

        // Setting this marker's state to 4 is expected to open that camera's details.
        gate.setState(4)
        host.idle()
        assertEquals("Main Gate", host.text(host.shown!!, R.id.title_text))
    }

    @Test
    fun logoutSignsOutEverywhere() {
        host.settings(showMarkers = true, showCounter = false)
        signedIn()
        assertNotNull(host.mapView.getMapItem("101"))
        host.find<Button>(R.id.login_button).performClick()
        host.idle()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Logout has finished once the token is gone from the preferences.
        host.waitFor { host.prefs.getString("Preferences.token", null) == null }
        assertEquals("Login", host.find<Button>(R.id.login_button).text)
        assertNull(host.mapView.getMapItem("101"))
        // Gives any late map update time to run; with no markers left, the focus must still be a
        // number.
        Thread.sleep(200)
        assertFalse(host.mapView.mapController.focus.latitude.isNaN())
        // The environment stays saved, but marked as logged out, and the session entry is removed.
        val saved = host.prefs.getStringSet("Preferences.creds", setOf())!!.map { Gson().fromJson(it, VideoEnvironment::class.java) }
        assertFalse(saved.single().isLoggedIn)
        assertNull(host.prefs.getString("Preferences.session", null))
    }
}
