/*
 * Fills one event row with the event's message and its start-end time span. Taps on the row are
 * passed to the caller's callback with the bound item.
 */
package com.galdetix.android.vatak.presentationlayer.players

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdetix.android.vatak.R
import com.galdetix.android.vatak.presentationlayer.models.EventUIModel

class EventViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Both views are optional; if the row layout lacks either id, that field is null and its
     * update is skipped.
     */
    private val name: TextView? = view.findViewById(R.id.event_name)
    private val eventDate: TextView? = view.findViewById(R.id.event_date)

    fun bind(item: EventUIModel, onClickItem: (EventUIModel) -> Unit) {
        // The listener is set again on each bind, so it always reports the item bound last.
        itemView.setOnClickListener {
            onClickItem(item)
        }
        name?.text = item.message

        // Shows the time part of both times, after the space or the "T": "2021-03-04 12:30:00"
        // gives "12:30:00", and "2021-03-04T12:30:00.000Z" gives "12:30:00.000Z".
        if (item.timeFrom.isNotEmpty()) {
            // Splitting on both separators makes index 1 the first piece after either one, so the
            // date part is dropped. A time with neither separator throws
            // IndexOutOfBoundsException.
            eventDate?.text =
                item.timeFrom.split(" ", "T")[1] + " - " +
                        item.timeWhen.split(" ", "T")[1]
        }
    }
}
