/*
 * Fills one event row from an EventUIModel: the message, the name of the first attached device,
 * and a start time followed by a duration. The click handlers passed in by the adapter are set
 * again on every bind, so a row always reports the item it currently shows. Views are looked up
 * once in the constructor and null-checked before each use.
 */
package com.galdetix.android.vatak.presentationlayer.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galdetix.android.vatak.R
import com.galdetix.android.vatak.constants.DATE_TIME_FORMAT_ISO_T
import com.galdetix.android.vatak.extentions.difference
import com.galdetix.android.vatak.extentions.remove
import com.galdetix.android.vatak.extentions.toDate
import com.galdetix.android.vatak.presentationlayer.models.EventUIModel

import java.util.Calendar

class EventViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val device = view.findViewById<TextView>(R.id.event_device)
    private val name = view.findViewById<TextView>(R.id.event_name)
    private val eventDate = view.findViewById<TextView>(R.id.event_date)
    private val playButton = view.findViewById<ImageView>(R.id.event_play)
    fun bind(item: EventUIModel, onClickItem: (EventUIModel) -> Unit, onPlayClickItem: (EventUIModel) -> Unit) {
        itemView.setOnClickListener {
            onClickItem(item)
        }

        playButton?.setOnClickListener {
            onPlayClickItem(item)
        }

        name?.text = item.message

        // Only the first device is shown; with an empty device list the device view goes to the
        // remove extension instead.
        if (item.device.isNotEmpty()) {
            device?.text = item.device.first().name
        } else {
            device?.remove()
        }
        if(item.length.isNotEmpty()){
            // A value shaped like yyyy-MM-ddTHH:mm:ss.SSS is shown as yyyy-MM-dd HH:mm:ss; the
            // fraction is cut only when a T is present, and length is printed as given.
            eventDate?.text = "${if(item.timeFrom.contains("T")) item.timeFrom.replace("T", " ").substringBefore(".") else item.timeFrom} Duration: ${item.length}"
        } else {
            // Without a length, the duration runs from timeFrom to 20 seconds after timeWhen
            val cal = Calendar.getInstance()
            // The parse pattern is chosen per string: DATE_TIME_FORMAT_ISO_T when a T appears in
            // either case, otherwise the space-separated pattern.
            cal.time = item.timeWhen.toDate(if(item.timeWhen.contains("T", true)) DATE_TIME_FORMAT_ISO_T else "yyyy-MM-dd HH:mm:ss")
            cal.add(Calendar.SECOND, 20)
            val timeEnd = cal.time
            val timeFrom = item.timeFrom.toDate(if(item.timeFrom.contains("T", true)) DATE_TIME_FORMAT_ISO_T else "yyyy-MM-dd HH:mm:ss")
            // Unlike the branch above, the text after the first dot is dropped even when there is
            // no T.
            eventDate?.text = "${(if(item.timeFrom.contains("T")) item.timeFrom.replace("T", " ") else item.timeFrom).substringBefore(".")} Duration: ${timeEnd.difference(timeFrom)}"
        }
    }
}
