/*
 * Backs the camera list. It keeps every camera, a filtered view matching the last search, and each
 * camera's unread events. Every data or event update reapplies the remembered search before
 * notifying, so shown rows match the current search text.
 */
package com.galdetix.android.vatak.presentationlayer.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galdetix.android.vatak.R
import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel
import com.galdetix.android.vatak.presentationlayer.models.EventUIModel

class CamerasAdapter(
    private val onItemClick: (DeviceUIModel) -> Unit,
    private val onPlayClickItem: (DeviceUIModel) -> Unit
) : RecyclerView.Adapter<CameraViewHolder>() {

    /**
     * Both lists hold the same DeviceUIModel objects, so changing an item's events through either
     * list changes it in both.
     */
    private val mListOfItems = ArrayList<DeviceUIModel>()
    private val filteredItems = ArrayList<DeviceUIModel>()
    /**
     * Last search text; setData and updateEvents reapply it so new data stays filtered.
     */
    private var searchCriteria:String? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CameraViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return CameraViewHolder(inflater.inflate(R.layout.item_camera, parent, false)).apply {
            setIsRecyclable(false)
        }
    }

    fun setData(items: List<DeviceUIModel>) {
        mListOfItems.clear()
        mListOfItems.addAll(items)
        filterCameras(searchCriteria)
    }

    override fun getItemCount(): Int =  filteredItems.size

    override fun onBindViewHolder(holder: CameraViewHolder, position: Int) {
        val camera = filteredItems[position]
        // A row click first calls the outer callback, then clears that camera's events so its
        // count and highlight disappear.
        holder.bind(camera, onPlayClickItem) {
            onItemClick.invoke(it)
            setEventsRead(it.id)
        }
    }

    fun setEventsRead(objId: String) {
        for (item in filteredItems) {
            // The same object sits in mListOfItems, so the emptied events survive the next filter.
            item.events = if (item.id == objId) arrayListOf() else item.events
        }
        notifyDataSetChanged()
    }

    fun updateEvents(events: List<EventUIModel>) {
        mListOfItems.forEach {
            it.events.clear()
        }
        // Each event goes to the camera whose id matches the id of the event's first device;
        // events matching no camera are dropped.
        events.forEach { event ->
            mListOfItems.forEach { camera ->
                if (camera.id == event.device.first().id) {
                    camera.events.add(event)
                }
            }
        }
        filterCameras(searchCriteria)
        notifyDataSetChanged()
    }

    fun filterCameras(search:String?){
        searchCriteria = search
        // Matching on name is case-insensitive; a null or empty search shows all cameras, and cam
        // matches Camera 1.
        if(search != null && search.length > 0){
            filteredItems.clear()
            filteredItems.addAll(mListOfItems.filter { it.name.contains(search, true) })
        }else{
            filteredItems.clear()
            filteredItems.addAll(mListOfItems)
        }
        notifyDataSetChanged()
    }
}
