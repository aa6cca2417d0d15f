/*
 * Runs the plugin's settings panel. On the show action it opens a drop-down holding the inflated
 * settings layout and registers an event reload with the shared clock. It then wires the panel's
 * controls: the menu buttons hand off to the cameras and events screens. Logout stops the clock,
 * ends the session and returns to the dashboard. Two switches save the event and marker
 * preferences through the settings manager and show or hide the matching map items. Errors
 * reported through handleError are shown to the user and also stop the clock.
 */
package com.galdetix.android.vatak.presentationlayer.settings

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.atak.plugins.impl.PluginLayoutInflater
import com.galdetix.android.dropdown.DropDown
import com.galdetix.android.maps.MapView
import com.galdetix.android.vatak.R
import com.galdetix.android.vatak.businesslayer.AuthFlow
import com.galdetix.android.vatak.businesslayer.SettingsManager
import com.galdetix.android.vatak.businesslayer.SyncClock
import com.galdetix.android.vatak.extentions.clearSession
import com.galdetix.android.vatak.extentions.redirectToScreen
import com.galdetix.android.vatak.presentationlayer.base.BaseMarkersDropDownReceiver
import com.galdetix.android.vatak.presentationlayer.dashboard.DashboardDropDownReceiver
import com.galdetix.android.vatak.presentationlayer.events.EventsDropDownReceiver
import com.galdetix.android.vatak.presentationlayer.objects.CamerasDropDownReceiver
import com.galdetix.coremap.log.Log
import net.cachapa.expandablelayout.ExpandableLayout

class SettingsDropDownReceiver(
    mapView: MapView,
    pluginContext: Context
) : BaseMarkersDropDownReceiver(mapView, pluginContext), DropDown.OnStateListener {

    /**
     * Inflated once per receiver and reused on every show, so the listeners set in initUI stay on
     * the same views the drop-down displays.
     */
    private val settingsLayout: View = PluginLayoutInflater.inflate(pluginContext, R.layout.layout_settings, null)
    private val expandableLayout = settingsLayout.findViewById<ExpandableLayout>(R.id.expandable_layout)
    /**
     * This field and settingsManager are null when the map view has no context. Every use goes
     * through a safe call, so logout, the version lookup and preference saving then do nothing.
     */
    internal val authFlow = mapView.context?.let { AuthFlow(it) }
    private val settingsManager = mapView.context?.let { SettingsManager(it) }


    override fun disposeImpl() {

    }

    override fun onReceive(context: Context, intent: Intent) {
        // An intent without an action is ignored entirely, and initUI is skipped too.
        val action = intent.action ?: return
        when(action) {
            SHOW_PLUGIN -> {
                Log.d(TAG, "showing plugin drop down")
                showDropDown(settingsLayout, HALF_WIDTH, FULL_HEIGHT, FULL_WIDTH,
                    HALF_HEIGHT, false, this)
                // The clock is obtained per map view, and the callback given to tick calls
                // loadEvents.
                SyncClock.getInstance(mapView).tick{
                    loadEvents()
                }
            }
        }

        // Runs for any intent that has an action, not only SHOW_PLUGIN. Each run replaces the
        // click and check listeners on the same views rather than adding more.
        initUI()
    }

    private fun initUI() {
        settingsLayout.findViewById<ImageView>(R.id.menuButton).setOnClickListener {
            expandableLayout.toggle()
        }
        settingsLayout.findViewById<Button>(R.id.menu_cameras_button).setOnClickListener {
            redirectToScreen(CamerasDropDownReceiver.SHOW_PLUGIN)
            expandableLayout.toggle()
        }
        settingsLayout.findViewById<Button>(R.id.menu_events_button).setOnClickListener {
            redirectToScreen(EventsDropDownReceiver.SHOW_PLUGIN)
            expandableLayout.toggle()
        }
        settingsLayout.findViewById<Button>(R.id.menu_settings_button).setOnClickListener {
            expandableLayout.toggle()
        }

        settingsLayout.findViewById<Button>(R.id.settings_logout_button).setOnClickListener {
            // The clock is stopped before logout starts, so no event reload runs during logout. It
            // stays stopped if logout fails, since the error path also stops it.
            SyncClock.getInstance(mapView).stop()
            authFlow?.logout({
                onLogout()
                mapView.context?.clearSession()
                redirectToScreen(DashboardDropDownReceiver.SHOW_PLUGIN, false)
            }, { message -> handleError(message) })
        }

        settingsLayout.findViewById<Button>(R.id.settings_change_password).setOnClickListener {
            showChangePasswordDialog()
        }

        // Initial switch states come from the stored preferences and default to unchecked when
        // there is no settings manager.
        settingsLayout.findViewById<Switch>(R.id.settings_show_events_switch).isChecked = settingsManager?.showMarkersEvents ?: false
        settingsLayout.findViewById<Switch>(R.id.settings_show_markers_switch).isChecked = settingsManager?.showMarkers ?: false

        settingsLayout.findViewById<Switch>(R.id.settings_show_events_switch).setOnCheckedChangeListener { _, isChecked ->
            settingsManager?.saveShowMarkersEvents(showMarkersEvents = isChecked)
            if(isChecked) {
                showEventCounter()
            } else {
                hideEventCounter()
            }
        }

        settingsLayout.findViewById<Switch>(R.id.settings_show_markers_switch).setOnCheckedChangeListener { _, isChecked ->
            settingsManager?.saveShowMarkers(showMarkers = isChecked)
            if(isChecked) {
                showMarkers()
            } else {
                hideMarkers()
            }
        }

        // Only a success callback is passed, and it writes the returned value into the version
        // label.
        authFlow?.getVersion({
            settingsLayout.findViewById<TextView>(R.id.versionText).text = "Version api: $it"
        })


    }

    override fun onDropDownSelectionRemoved() {

    }

    override fun onDropDownVisible(v: Boolean) {

    }

    override fun onDropDownSizeChanged(width: Double, height: Double) {

    }

    override fun onDropDownClose() {

    }

    override fun onCameraLoaded() {
    }

    /**
     * Any reported error both shows the message and halts the shared clock, so events stop
     * reloading until the clock is started again.
     */
    override fun handleError(message: String) {
        showError(message)
        SyncClock.getInstance(mapView).stop()
    }
    
    companion object {
        val TAG: String = SettingsDropDownReceiver::class.java.simpleName
        /**
         * The action string that onReceive matches to open this panel, and that other screens can
         * pass to redirect here.
         */
        const val SHOW_PLUGIN = "com.galdetix.android.vatak.presentationlayer.settings.SettingsDropDownReceiver"
    }
}
