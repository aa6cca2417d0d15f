/*
 * Adds a toolbar entry for the plugin to the map host, described by the app name and the menu icon
 * under the general group. The same object serves as both descriptor and tool, so getTool returns
 * itself. Activating it never leaves the tool active: it reports deactivation to the host's
 * callback and then broadcasts the SHOW_PLUGIN action of DashboardDropDownReceiver through
 * AtakBroadcast.
 */
package com.galdetix.android.vatak

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import com.galdetix.android.ipc.AtakBroadcast
import com.galdetix.android.vatak.presentationlayer.dashboard.DashboardDropDownReceiver
import transapps.mapi.MapView
import transapps.maps.plugin.tool.Group
import transapps.maps.plugin.tool.Tool
import transapps.maps.plugin.tool.ToolDescriptor

class VATAKTool(private val context: Context?) : Tool(),
    ToolDescriptor {

    override fun getDescription(): String {
        // Throws NullPointerException when built with a null context, while getIcon just returns
        // null in that case.
        return context!!.getString(R.string.app_name)
    }

    override fun getIcon(): Drawable? {
        return context?.resources?.let {
            ResourcesCompat.getDrawable(it, R.drawable.ic_menu, null)
        }
    }

    override fun getGroups(): Array<Group> {
        return arrayOf(Group.GENERAL)
    }

    override fun getShortDescription(): String {
        return context!!.getString(R.string.app_name)
    }

    override fun getTool(): Tool {
        return this
    }

    override fun onActivate(
        activity: Activity,
        mapView: MapView,
        viewGroup: ViewGroup,
        bundle: Bundle,
        toolCallback: ToolCallback?,
    ) {
        // The tool hands control back right away and opens the dashboard drop-down instead
        toolCallback?.onToolDeactivated(this)
        // The intent carries only the action and no extras.
        val intent = Intent(DashboardDropDownReceiver.SHOW_PLUGIN)
        AtakBroadcast.getInstance().sendBroadcast(intent)
    }

    /**
     * Empty because onActivate has already reported deactivation.
     */
    override fun onDeactivate(toolCallback: ToolCallback) {}
}
