/*
 * Wraps the auditEntries array of the events response and parcels it behind a presence flag, so
 * that a null list survives the round trip.
 */
package com.galdetix.android.vatak.datalayer.models.graphql.events

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EventList(
    @SerializedName("auditEntries")
    val list: List<Event>?,
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The layout is 1, the size, then each Event, or just 0 for null. For example, two events
        // write 1, 2, event, event. A null list comes back as null and an empty list comes back
        // empty.
        if (list != null) {
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            for (entry in list) {
                entry.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventList> = object : Parcelable.Creator<EventList> {
            override fun createFromParcel(`in`: Parcel): EventList {
                val list: MutableList<Event>?

                if (`in`.readInt() != 0) {
                    val size = `in`.readInt()
                    list = mutableListOf()
                    for (i in 0 until size) {
                        list.add(Event.CREATOR.createFromParcel(`in`))
                    }
                } else {
                    list = null
                }
                return EventList(list)
            }

            override fun newArray(size: Int): Array<EventList?> {
                return arrayOfNulls(size)
            }
        }
    }
}
