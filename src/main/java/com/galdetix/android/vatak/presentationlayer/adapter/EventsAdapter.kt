/*
 * Holds the events shown in a RecyclerView and hands each one to an EventViewHolder together with
 * the item and play click callbacks. Callers replace the list with setData, attach camera details
 * with setCameras, insert at the top with addCustomEvent, or reorder with the sort methods. Each
 * of these changes mutates mListOfItems in place and then notifies the view. setCameras edits only
 * the events already held, so it has an effect only after setData.
 */
package com.galdetix.android.vatak.presentationlayer.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.galdetix.android.vatak.R
import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel
import com.galdetix.android.vatak.presentationlayer.models.EventUIModel

import java.util.ArrayList

class EventsAdapter(
    private val onClickItem: (EventUIModel) -> Unit,
    private val onPlayClickItem: (EventUIModel) -> Unit,
) :
    RecyclerView.Adapter<EventViewHolder>() {

    private  var mListOfItems: ArrayList<EventUIModel> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_event, parent, false)

        return EventViewHolder(view).apply {
            // Holders are marked non-recyclable, so a holder is not returned to the pool for reuse
            // at other positions.
            this.setIsRecyclable(false)
        }
    }

    fun setData(items: List<EventUIModel>) {
        mListOfItems.clear()
        // Items are copied into the adapter's own list, so later changes to the caller's list are
        // not seen here.
        mListOfItems.addAll(items)
        notifyDataSetChanged()
    }

    fun setCameras(cameras: List<DeviceUIModel>) {
        mListOfItems.forEach { event ->
            event.device = cameras.filter {
                // The list is replaced by every camera with the id of the event's first device; with
                // no match it is empty, and stays empty on later calls.
                it.id == event.device.firstOrNull()?.id
            }
        }
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return mListOfItems.size
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        holder.bind(mListOfItems[position], onClickItem, onPlayClickItem)
    }

    fun addCustomEvent(event: EventUIModel) {
        mListOfItems.add(0, event)
        // Only the new first row is announced, so existing rows shift down without a full refresh.
        notifyItemInserted(0)
    }

    fun sortTimeAZ() {
        // timeFrom is compared as text, so for values in one fixed format such as yyyy-MM-dd
        // HH:mm:ss, text order equals time order.
        val sortedItems = mListOfItems.sortedBy { data -> data.timeFrom }
        mListOfItems.clear()
        mListOfItems.addAll(sortedItems)
        notifyDataSetChanged()
    }

    fun sortTimeZA() {
        val sortedItems = mListOfItems.sortedByDescending { data -> data.timeFrom }
        mListOfItems.clear()
        mListOfItems.addAll(sortedItems)
        notifyDataSetChanged()
    }


    fun sortNameAZ() {
        // String comparison is case-sensitive, so uppercase letters sort before lowercase.
        val sortedItems = mListOfItems.sortedBy { data -> data.message }
        mListOfItems.clear()
        mListOfItems.addAll(sortedItems)
        notifyDataSetChanged()
    }

    fun sortNameZA() {
        val sortedItems = mListOfItems.sortedByDescending { data -> data.message }
        mListOfItems.clear()
        mListOfItems.addAll(sortedItems)
        notifyDataSetChanged()
    }

}
