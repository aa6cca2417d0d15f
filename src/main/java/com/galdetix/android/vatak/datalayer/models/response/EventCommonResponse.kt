/*
 * Collects EventItems with an error text and a code; mergeObject grows the list in place, and the
 * Parcel layout is the item count, each item, then error, then code.
 */
package com.galdetix.android.vatak.datalayer.models.response

import android.os.Parcel
import android.os.Parcelable

import com.galdetix.android.vatak.datalayer.models.EventItem

data class EventCommonResponse(
    val list: ArrayList<EventItem> = arrayListOf(),
    val error: String = "",
    val code: Int = 0
) : Parcelable {
    /**
     * Only the input's items are appended, duplicates included; its error and code are dropped,
     * and this list is changed in place.
     */
    fun mergeObject(input: EventCommonResponse) {
        list.addAll(input.list)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(list.size)
        for (item in list) {
            item.writeToParcel(parcel, 0)
        }
        parcel.writeString(error)
        parcel.writeInt(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EventCommonResponse> {
        override fun createFromParcel(parcel: Parcel): EventCommonResponse {
            // For two items the Parcel holds 2, item, item, error, code, so the count must be read
            // first.
            val size = parcel.readInt()
            val list = ArrayList<EventItem>(size)
            for (i in 0 until size) {
                list.add(EventItem.CREATOR.createFromParcel(parcel))
            }
            return EventCommonResponse(list, parcel.readString() ?: "", parcel.readInt())
        }

        override fun newArray(size: Int): Array<EventCommonResponse?> {
            return arrayOfNulls(size)
        }
    }
}
