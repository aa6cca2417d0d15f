/*
 * Backs the event list with its own copy of the items, which setData replaces wholesale. Each row
 * gets a fresh, non-recyclable EventViewHolder, and bind receives the item and the shared click
 * callback.
 */
package com.galdetix.android.vatak.presentationlayer.players

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galdetix.android.vatak.R
import com.galdetix.android.vatak.presentationlayer.models.EventUIModel

class EventsAdapter(
    private val context: Context,
    private val onClickItem: (EventUIModel) -> Unit
) : RecyclerView.Adapter<EventViewHolder>() {

    private val mListOfItems: ArrayList<EventUIModel> = ArrayList()


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): EventViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_event_player, parent, false)

        return EventViewHolder(view).apply {
            // A non-recyclable holder is never put back in the pool for reuse, so a row never
            // shows an old item's time text.
            setIsRecyclable(false)
        }
    }

    fun setData(items: List<EventUIModel>) {
        // The caller's list is copied, so later changes to it do not reach the adapter. An empty
        // list clears every row.
        mListOfItems.clear()
        mListOfItems.addAll(items)
        // A full refresh rebinds every visible row, since no per-item change is computed.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = mListOfItems.size

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        val item = mListOfItems[position]

        holder.bind(item, onClickItem)
    }
}
