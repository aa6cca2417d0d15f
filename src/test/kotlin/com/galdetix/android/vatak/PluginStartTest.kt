/*
 * Loads the plug-in on a bare PluginHost with no server and checks its entry points. One test
 * opens each drop-down by its action and looks for a view only that screen has. The other
 * activates the toolbar tool and follows it to the dashboard and the login screen. The host is
 * built per test and closed after each.
 */
package com.galdetix.android.vatak

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import com.galdetix.android.vatak.presentationlayer.VATAKMapComponent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import transapps.maps.plugin.tool.Group
import transapps.maps.plugin.tool.Tool

/** The host loads the plug-in, and its toolbar tool opens the dashboard. */
@RunWith(RobolectricTestRunner::class)
class PluginStartTest {
    private val host = PluginHost()

    @After
    fun close() = host.close()

    @Test
    fun loadingRegistersEachDropDownUnderItsAction() {
        // Each action is paired with a view id from its own drop-down. Since shown is the last
        // child, a lookup here succeeds only if that broadcast attached its drop-down on top.
        val screens = mapOf(
            "com.galdetix.android.plugintemplate.SHOW_PLUGIN" to R.id.camera_recycler,
            "com.galdetix.android.vatak.presentationlayer.dashboard.DashboardDropDownReceiver" to R.id.progressContainer,
            "com.galdetix.android.vatak.presentationlayer.events.EventsDropDownReceiver" to R.id.events_recycler,
            "com.galdetix.android.vatak.presentationlayer.events.ArchiveEventsDropDownReceiver" to R.id.events_recycle_view,
            "com.galdetix.android.vatak.presentationlayer.login.LoginDropDownReceiver" to R.id.address_text_view,
            "com.galdetix.android.vatak.presentationlayer.settings.SettingsDropDownReceiver" to R.id.settings_logout_button,
            "com.galdetix.android.vatak.presentationlayer.events.CameraDetailsDropDownReceiver" to R.id.previewImage,
        )
        screens.forEach { (action, id) ->
            host.broadcast(action)
            // The action is the assertion message, so a failure names the screen that did not
            // open.
            assertNotNull(action, host.shown?.findViewById(id))
        }
    }

    @Test
    fun toolDescribesItselfAndOpensTheDashboard() {
        val tool = VATAKTool(host.pluginContext)
        assertEquals("VATAK", tool.description)
        assertNotNull(tool.icon)
        assertEquals(listOf(Group.GENERAL), tool.groups.toList())
        var deactivated: Tool? = null
        // Activates the tool with an empty map interface and a callback that records the tool it
        // was handed.
        tool.onActivate(host.activity, object : transapps.mapi.MapView {}, host.mapView, Bundle(),
            object : Tool.ToolCallback { override fun onToolDeactivated(t: Tool) { deactivated = t } })
        host.idle()
        // The tool must have deactivated itself during activation and passed itself to the
        // callback.
        assertSame(tool, deactivated)
        val login = host.shown!!.findViewById<Button>(R.id.login_button)
        // Nobody has signed in, so the dashboard offers "Login"; pressing it must open the login
        // screen.
        assertEquals("Login", login.text.toString())
        login.performClick()
        host.idle()
        assertNotNull(host.shown!!.findViewById(R.id.address_text_view))
    }
}
