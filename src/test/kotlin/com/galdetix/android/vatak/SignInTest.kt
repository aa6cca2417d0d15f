/*
 * Drives sign-in through PluginHost against a real VideoServer on loopback, then checks what the
 * plug-in keeps and shows afterwards. JUnit makes a new instance for each test method, so each
 * test gets its own server and host, and close disposes of both. The three tests cover a good
 * password, a predefined address picked from the environments dialog, and a rejected password.
 */
package com.galdetix.android.vatak

import com.galdetix.android.vatak.datalayer.models.VideoEnvironment
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import android.widget.EditText
import android.widget.ImageView
import videoserver.VideoServer

/** Signing in from the login drop-down. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {
    /**
     * Port 0 lets the system pick a free port. The server reports 1.5 at /api/call/version and
     * loads its users from PluginHost.DATA.
     */
    private val server = VideoServer("127.0.0.1", 0, 1.5, PluginHost.DATA)
    private val host = PluginHost()

    /**
     * Runs after every test, failed ones too, so no server thread pool outlives its test.
     */
    @After
    fun close() {
        host.close()
        server.stop()
    }

    @Test
    fun signInKeepsTheSessionAndTheEnvironment() {
        host.signIn(server, "operator", "operator1")
        val prefs = host.prefs
        assertTrue(prefs.getString("Preferences.token", "")!!.isNotEmpty())
        assertTrue(prefs.getString("Preferences.session", "")!!.isNotEmpty())
        // Preferences.creds holds one JSON string per saved environment, read back with Gson.
        val saved = prefs.getStringSet("Preferences.creds", setOf())!!.map { Gson().fromJson(it, VideoEnvironment::class.java) }
        assertEquals(listOf("operator"), saved.map { it.username })
        assertTrue(saved.single().isLoggedIn)
        // The saved API version must equal the 1.5 the server was started with, exactly, since the
        // delta is 0.0.
        assertEquals(1.5, saved.single().apiVersion, 0.0)
        // Passes when the shown view has no address field, and also when nothing is shown, because
        // null != null is false.
        assertFalse(host.shown?.findViewById<android.view.View>(R.id.address_text_view) != null)
    }

    @Test
    fun aPredefinedHostFillsTheAddress() {
        host.broadcast(PluginHost.LOGIN)
        host.find<ImageView>(R.id.enviroments).performClick()
        host.idle()
        // Index 1 is the dialog's second entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        host.idle()
        assertEquals("dev1.vendor.example", host.find<EditText>(R.id.address_text_view).text.toString())
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        // The text is the server's 401 reply for a password that does not match.
        host.signIn(server, "operator", "nope", expect = "Wrong user name or password")
        // A rejected sign-in must store no environment.
        assertTrue(host.prefs.getStringSet("Preferences.creds", setOf())!!.isEmpty())
    }
}
