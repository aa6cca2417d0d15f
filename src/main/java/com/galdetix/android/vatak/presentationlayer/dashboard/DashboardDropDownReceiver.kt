/*
 * Shows the dashboard drop-down and switches its four buttons between signed-out and signed-in
 * behaviour. A SHOW_PLUGIN broadcast opens the pane and resets it to signed-out, so every button
 * opens the environment chooser. Picking an environment logs in and calls loadCameras.
 * onCameraLoaded, overridden from the base class, then wires the buttons to other screens. While
 * the pane is visible with an entered environment, SyncClock repeatedly calls loadEvents; hiding,
 * closing or logging out stops it. The progress overlay is shown before each load and hidden on
 * completion, failure or sign-out.
 */
package com.galdetix.android.vatak.presentationlayer.dashboard

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.atak.plugins.impl.PluginLayoutInflater
import com.galdetix.android.dropdown.DropDown
import com.galdetix.android.maps.MapView
import com.galdetix.android.vatak.R
import com.galdetix.android.vatak.businesslayer.AuthFlow
import com.galdetix.android.vatak.businesslayer.SettingsManager
import com.galdetix.android.vatak.businesslayer.SyncClock
import com.galdetix.android.vatak.extentions.clearSession
import com.galdetix.android.vatak.extentions.hide
import com.galdetix.android.vatak.extentions.redirectToScreen
import com.galdetix.android.vatak.extentions.show
import com.galdetix.android.vatak.extentions.showAlert
import com.galdetix.android.vatak.presentationlayer.base.BaseMarkersDropDownReceiver
import com.galdetix.android.vatak.presentationlayer.events.EventsDropDownReceiver
import com.galdetix.android.vatak.presentationlayer.login.LoginDropDownReceiver
import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel
import com.galdetix.android.vatak.presentationlayer.objects.CamerasDropDownReceiver
import com.galdetix.android.vatak.presentationlayer.settings.SettingsDropDownReceiver

class DashboardDropDownReceiver(
    mapView: MapView,
    pluginContext: Context
) : BaseMarkersDropDownReceiver(mapView, pluginContext), DropDown.OnStateListener {

    companion object {
        /**
         * onReceive matches this action, so other screens can broadcast it to open the dashboard.
         */
        const val SHOW_PLUGIN = "com.galdetix.android.vatak.presentationlayer.dashboard.DashboardDropDownReceiver"
        val TAG = DashboardDropDownReceiver::class.java.simpleName
    }

    private val dashboardLayout: View = PluginLayoutInflater.inflate(pluginContext, R.layout.layout_dashboard, null)
    /**
     * This is null when the map view has no context, so every use goes through safe calls and
     * silently does nothing.
     */
    internal val authFlow = mapView.context?.let { AuthFlow(it) }
    private val settingsManager = mapView.context?.let { SettingsManager(it) }
    internal val progressBar: FrameLayout = dashboardLayout.findViewById(R.id.progressContainer)

    override fun disposeImpl() {
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            SHOW_PLUGIN -> {
                // Passing this as the state listener is what routes visibility and close events to
                // onDropDownVisible and onDropDownClose.
                showDropDown(dashboardLayout, HALF_WIDTH, FULL_HEIGHT, FULL_WIDTH, HALF_HEIGHT, false, this)
                // Each open resets the buttons to signed-out, whatever state the pane was left in.
                setStateSignedOut()
            }
        }
    }

    /**
     * Every button opens the environment chooser, so no screen can be reached without first
     * choosing an environment.
     */
    internal fun setStateSignedOut() {
        val loginButton: Button = dashboardLayout.findViewById(R.id.login_button)
        val eventButton: Button = dashboardLayout.findViewById(R.id.event_button)
        val cameraButton: Button = dashboardLayout.findViewById(R.id.camera_button)
        val settingsButton: Button = dashboardLayout.findViewById(R.id.settings)
        loginButton.setText("Login")
        loginButton.setOnClickListener {
            selectSystem()
        }
        eventButton.setOnClickListener {
            selectSystem()
        }
        cameraButton.setOnClickListener {
            selectSystem()
        }
        settingsButton.setOnClickListener {
            selectSystem()
        }

        onLogout()

        progressBar.hide()
    }

    /**
     * The cameras list is captured by the camera button's listener and sent as an extra to the
     * cameras screen.
     */
    private fun setStatLoggedIn(cameras: ArrayList<DeviceUIModel>) {
        progressBar.hide()
        val loginButton: Button = dashboardLayout.findViewById(R.id.login_button)
        val eventButton: Button = dashboardLayout.findViewById(R.id.event_button)
        val cameraButton: Button = dashboardLayout.findViewById(R.id.camera_button)
        val settingsButton: Button = dashboardLayout.findViewById(R.id.settings)
        loginButton.setText("Logout")
        loginButton.setOnClickListener {
            mapView.context.showAlert(
                "Logout", "Are you sure you want to logout from the system?", {
                    // The UI drops to signed-out before the logout request runs. On success the
                    // session is cleared and the clock is stopped. On failure only the error is
                    // shown.
                    setStateSignedOut()
                    authFlow?.logout({
                        mapView.context?.clearSession()
                        SyncClock.getInstance(mapView).stop()
                    },{
                        handleError(it)
                    })
                }, {}
            )
        }
        eventButton.setOnClickListener {
            redirectToScreen(EventsDropDownReceiver.SHOW_PLUGIN)
        }
        cameraButton.setOnClickListener {
            val i = Intent(CamerasDropDownReceiver.SHOW_PLUGIN)
            i.putExtra(CamerasDropDownReceiver.META_BUNDLE, cameras)
            redirectToScreen(i)
        }
        settingsButton.setOnClickListener {
            redirectToScreen(SettingsDropDownReceiver.SHOW_PLUGIN)
        }

        // A null settingsManager counts as off, so both the event counter and the markers end up
        // hidden.
        if (settingsManager?.showMarkersEvents == true){
            showEventCounter()
        } else{
            hideEventCounter()
        }

        if (settingsManager?.showMarkers == true){
            showMarkers()
        } else{
            hideMarkers()
        }

    }

    private fun selectSystem() {
        // A null authFlow counts as no stored credentials and goes straight to the login screen.
        val credentials = authFlow?.getCredentials() ?: arrayListOf()
        if (credentials.isEmpty()) {
            redirectToScreen(LoginDropDownReceiver.SHOW_PLUGIN)
            return
        }
        // The callback given to the adapter removes a stored credential through authFlow.
        val arrayAdapter = EnvironmentAdapter(mapView.context, credentials) {
            authFlow?.removeCredentials(it)
        }
        val builder: AlertDialog.Builder = AlertDialog.Builder(mapView.context)
        builder.setTitle("Select Environment")
        builder.setAdapter(arrayAdapter) { _, i ->
            arrayAdapter.getItem(i)?.let { env ->
                progressBar.show()
                // On failure the overlay is hidden, the error is shown and the buttons return to
                // signed-out.
                authFlow?.loginToEnvironment(env, true,{
                    loadCameras()
                }, {
                    progressBar.hide()
                    handleError(it)
                    setStateSignedOut()
                })
            }
        }
        builder.setIcon(android.R.drawable.ic_dialog_info)
        // Adding an environment leaves the chooser and opens the login screen.
        builder.setPositiveButton("Add New Environment") { _, _ ->
            redirectToScreen(LoginDropDownReceiver.SHOW_PLUGIN)
        }
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    override fun onCameraLoaded() {
        // This hands the base class's cameras list to the signed-in setup.
        setStatLoggedIn(cameras)
        progressBar.hide()
    }

    override fun onDropDownSelectionRemoved() {

    }

    override fun onDropDownVisible(v: Boolean) {
        if (v) {
            // A non-null entered environment means a session exists. The early return keeps the
            // clock running. When the pane is hidden, or no environment is entered, control falls
            // through and the clock stops.
            authFlow?.enteredEnvironment()?.also {
                progressBar.show()
                loadCameras()
                // The same clock is reached through getInstance(mapView) by logout and close, so
                // each of them can stop this tick.
                SyncClock.getInstance(mapView).tick {
                    loadEvents()
                }
                return
            }
        }
        progressBar.hide()
        SyncClock.getInstance(mapView).stop()
    }

    override fun onDropDownSizeChanged(width: Double, height: Double) {

    }

    override fun onDropDownClose() {
        // Closing stops the event polling even if no visibility change arrives first.
        SyncClock.getInstance(mapView).stop()
    }

    /**
     * Errors also clear the overlay, so a failed request never leaves the pane looking busy.
     */
    override fun handleError(message: String){
        progressBar.hide()
        handleActionMessage(message)
    }

}
