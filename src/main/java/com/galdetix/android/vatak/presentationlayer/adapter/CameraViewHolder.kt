/*
 * Binds one camera row. It shows name, id and status, wires row and play-button clicks to the
 * given callbacks, and colours the row by whether the camera has unread events and whether its
 * status is NORMAL.
 */
package com.galdetix.android.vatak.presentationlayer.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdetix.android.vatak.R
import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel

class CameraViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Nullable because findViewById returns null when the inflated layout lacks that id; every use
     * goes through a safe call.
     */
    private val name: TextView?
    private val id: TextView?
    private val viewButton: ImageButton?
    private val statusTextView: TextView?

    init {
        name = view.findViewById(R.id.camera_name)
        viewButton = view.findViewById(R.id.view_camera)
        id = view.findViewById(R.id.camera_id)
        statusTextView = view.findViewById(R.id.statusText)
    }

    fun bind(
        item: DeviceUIModel,
        onPlayClickItem: (DeviceUIModel) -> Unit,
        onItemClick: (DeviceUIModel) -> Unit
    ) {
        // With events the count is appended: a camera named Gate with 3 events shows Gate (3).
        name?.text = if (item.events.isNotEmpty()) "${item.name} (${item.events.size})" else item.name
        id?.text = item.id
        itemView.setOnClickListener { onItemClick.invoke(item) }
        viewButton?.setOnClickListener { onPlayClickItem.invoke(item) }
        statusTextView?.text = item.status
        // Events take precedence over status: a camera with events is highlighted and its play
        // button shown whatever its status.
        if (item.events.isNotEmpty()) {
            name?.setTextColor(Color.parseColor("#ffc2a1"))
            id?.setTextColor(Color.parseColor("#ffc2a1"))
            viewButton?.visibility = View.VISIBLE
        } else {
            // Any status string other than exactly NORMAL dims the row and hides the play button
            // while keeping its space.
            if (item.status != "NORMAL") {
                name?.setTextColor(itemView.context.resources.getColor(R.color.light_gray))
                id?.setTextColor(itemView.context.resources.getColor(R.color.light_gray))
                viewButton?.visibility = View.INVISIBLE
            } else {
                name?.setTextColor(itemView.context.resources.getColor(R.color.white))
                id?.setTextColor(itemView.context.resources.getColor(R.color.white))
                viewButton?.visibility = View.VISIBLE
            }
        }
    }
}
