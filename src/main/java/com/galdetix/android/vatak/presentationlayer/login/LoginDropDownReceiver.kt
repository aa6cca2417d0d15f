/*
 * Shows a login panel inside a map drop-down and hands the entered server settings to AuthFlow. A
 * broadcast with the SHOW_PLUGIN action opens the inflated layout, and initUI then wires its
 * controls on every received intent that carries an action. The environment icon opens a host
 * picker that fills the address field. The login button packs address, SSL, port, username and
 * password into a VideoEnvironment and passes it to AuthFlow with the save flag. Success shows a
 * message and closes the drop-down, while failures go through handleError to the base class
 * message display.
 */
package com.galdetix.android.vatak.presentationlayer.login

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import com.atak.plugins.impl.PluginLayoutInflater
import com.galdetix.android.dropdown.DropDown
import com.galdetix.android.maps.MapView
import com.galdetix.android.vatak.R
import com.galdetix.android.vatak.businesslayer.AuthFlow
import com.galdetix.android.vatak.datalayer.models.VideoEnvironment
import com.galdetix.android.vatak.presentationlayer.base.BaseMarkersDropDownReceiver
import com.galdetix.coremap.log.Log

class LoginDropDownReceiver(
    mapView: MapView,
    val pluginContext: Context
) : BaseMarkersDropDownReceiver(mapView, pluginContext), DropDown.OnStateListener {

    companion object {
        val TAG: String = LoginDropDownReceiver::class.java.simpleName

        const val SHOW_PLUGIN = "com.galdetix.android.vatak.presentationlayer.login.LoginDropDownReceiver"
    }

    /**
     * Inflated once and reused each time the drop-down is shown, so text typed into its fields
     * stays between openings.
     */
    private val loginLayout: View =
        PluginLayoutInflater.inflate(pluginContext, R.layout.layout_login, null)

    /**
     * Null when the map view has no context, in which case the safe call makes the login button do
     * nothing.
     */
    private val authFlow: AuthFlow? = mapView.context?.let { AuthFlow(it) }

    override fun onReceive(context: Context, intent: Intent) {
        // Intents without an action are ignored entirely, so initUI is not reached for them
        // either.
        val action = intent.action ?: return

        if (action == SHOW_PLUGIN) {
            Log.d(TAG, "showing plugin drop down")
            // The receiver passes itself as the DropDown state listener.
            showDropDown(loginLayout, HALF_WIDTH, FULL_HEIGHT, FULL_WIDTH, HALF_HEIGHT, false, this)
        }

        // Runs for any action, not only SHOW_PLUGIN; setting the click listeners again replaces
        // the previous ones instead of adding more.
        initUI()
    }

    private fun initUI() {
        loginLayout.findViewById<ImageView>(R.id.enviroments).setOnClickListener {
            showPredefinedHosts()
        }

        loginLayout.findViewById<Button>(R.id.login_button).setOnClickListener {
            // The fields are read when the button is clicked, so whatever is on screen at that
            // moment is sent, with the port still kept as text.
            authFlow?.loginToEnvironment(
                VideoEnvironment().apply {
                    address = loginLayout.findViewById<EditText>(R.id.address_text_view).text.toString()
                    ssl = loginLayout.findViewById<CheckBox>(R.id.ssl_checkbox).isChecked
                    port = loginLayout.findViewById<EditText>(R.id.port_text_view).text.toString()
                    username = loginLayout.findViewById<EditText>(R.id.username_text_view).text.toString()
                    password = loginLayout.findViewById<EditText>(R.id.password_text_view).text.toString()
                },
                loginLayout.findViewById<CheckBox>(R.id.save_checkbox).isChecked,
                {
                   // Success callback: it confirms the login and then closes the panel.
                   showMessage("Login success")
                    closeDropDown()
                },
                ::handleError
            )
        }
    }

    // Offers predefined hosts and puts the chosen one into the address field
    private fun showPredefinedHosts(){
        val predefinedHosts = arrayListOf(
            "stratus2.vendor.example",
            "dev1.vendor.example",
            "demo-4.vendor.example"
        )

        val adapter: ArrayAdapter<String> = ArrayAdapter<String>(pluginContext, android.R.layout.select_dialog_item, predefinedHosts)
        val builder = AlertDialog.Builder(mapView.context)
        builder.setTitle("Select Predefined Host")
        // which is the index of the tapped row in predefinedHosts, so 1 selects the second host.
        builder.setAdapter(adapter) { dialog, which ->
            val item = adapter.getItem(which)
            item?.let {
                loginLayout.findViewById<EditText>(R.id.address_text_view).setText(item)
            }

            dialog.dismiss()
        }
        builder.setIcon(android.R.drawable.ic_dialog_info)
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Receives AuthFlow failure messages and forwards them to the base class display.
     */
    override fun handleError(message: String) {
        handleActionMessage(message)
    }

    override fun disposeImpl() {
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
}
