/*
 * Signs in against a VideoServer and checks the settings drop-down and the change password dialog.
 * The settings switches are checked for storing their preferences and adding, retitling or
 * removing the camera marker on the map, and the menu for leading back to the cameras. The dialog
 * is checked for validating its fields before the server, and for raising no uncaught exception
 * when an answer arrives after it closed. Each test gets its own host and server through
 * ServerTest.
 */
package com.galdetix.android.vatak

import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.galdetix.android.maps.Marker
import net.cachapa.expandablelayout.ExpandableLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settings drop-down and the change password dialog. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : ServerTest() {
    private fun openSettings() {
        signedIn()
        host.find<Button>(R.id.settings).performClick()
        host.idle()
    }

    @Test
    fun switchesAreKeptAndAppliedToTheMarkers() {
        openSettings()
        // The version text reflects the server's API level, 1.5 by ServerTest's default.
        host.waitFor { host.text(host.shown!!, R.id.versionText) == "Version api: 1.5" }
        // Setting isChecked runs the switch listener at once, so the preference is already stored
        // on the next line. The marker appears only after background work, hence the wait.
        host.find<Switch>(R.id.settings_show_markers_switch).isChecked = true
        assertTrue(host.prefs.getBoolean("settings.show.markers", false))
        host.waitFor { host.mapView.getMapItem("101") != null }
        // Without the counter the title is the name plus a trailing space. Turning the counter on
        // gives "Main Gate (1)".
        assertEquals("Main Gate ", (host.mapView.getMapItem("101") as Marker).title)
        host.find<Switch>(R.id.settings_show_events_switch).isChecked = true
        assertEquals("Main Gate (1)", (host.mapView.getMapItem("101") as Marker).title)
        host.find<Switch>(R.id.settings_show_markers_switch).isChecked = false
        assertFalse(host.prefs.getBoolean("settings.show.markers", true))
        assertNull(host.mapView.getMapItem("101"))

        val menu = host.find<ExpandableLayout>(R.id.expandable_layout)
        host.find<ImageView>(R.id.menuButton).performClick()
        assertTrue(menu.visibility == android.view.View.VISIBLE)
        host.find<Button>(R.id.menu_cameras_button).performClick()
        host.idle()
        assertNotNull(host.shown!!.findViewById(R.id.camera_recycler))
    }

    @Test
    fun anAnswerAfterTheChangePasswordDialogClosedIsDropped() {
        // The old password is wrong, so the server answers with a failure, which here arrives
        // after the dialog has closed.
        val view = changePasswordDialog("wrong1", "abcdefg")
        // On a device an exception that no coroutine catches ends the process.
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Every uncaught exception on any thread is collected instead of ending the test run. The
        // earlier handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(crashes) { crashes.add(e) } }
        try {
            view.findViewById<Button>(R.id.confirmButton).performClick()
            view.findViewById<ImageView>(R.id.closeButton).performClick()
            // The dialog is gone before the server's answer, as it is on a device.
            host.activity.supportFragmentManager.executePendingTransactions()
            assertNull(host.activity.supportFragmentManager.findFragmentByTag("change_password"))
            // Twenty rounds of 50 ms, about one second of real time, give the server's answer time
            // to reach the main looper.
            repeat(20) { Thread.sleep(50); host.idle() }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun changePasswordChecksItsFieldsThenAsksTheServer() {
        openSettings()
        host.find<Button>(R.id.settings_change_password).performClick()
        host.idle()
        val dialog = host.activity.supportFragmentManager.findFragmentByTag("change_password") as DialogFragment
        val view = dialog.requireView()
        // Fills all three fields and presses confirm. It then waits until the button no longer
        // reads "Confirm…" and returns the result text.
        fun confirm(old: String, new: String, again: String): String {
            view.findViewById<EditText>(R.id.oldPassword).setText(old)
            view.findViewById<EditText>(R.id.newPassword).setText(new)
            view.findViewById<EditText>(R.id.confirmPassword).setText(again)
            view.findViewById<Button>(R.id.confirmButton).performClick()
            host.waitFor { !view.findViewById<Button>(R.id.confirmButton).text.startsWith("Confirm") }
            return view.findViewById<TextView>(R.id.verificationText).text.toString()
        }
        // The first three cases fail in the dialog's own checks: empty old password, mismatched
        // confirmation, and a three-letter new password where seven letters pass. The fourth is
        // refused by the server.
        assertEquals("Change password Failed!\nMessage: Old password shouldn't be empty!", confirm("", "abcdefg", "abcdefg"))
        assertEquals("Change password Failed!\nMessage: New password do not match confirmation password!", confirm("operator1", "abcdefg", "abcdefh"))
        assertEquals("Change password Failed!\nMessage: New password should be more then 6 symbols!", confirm("operator1", "abc", "abc"))
        assertEquals("Change password Failed!\nMessage: Current password is wrong", confirm("wrong1", "abcdefg", "abcdefg"))
        assertEquals("Change Password Success!", confirm("operator1", "abcdefg", "abcdefg"))
        host.broadcast(PluginHost.LOGIN)
        // After the change succeeded, signing in again with "abcdefg" shows that the server stored
        // the new password.
        host.login(server, "operator", "abcdefg")
    }
}
