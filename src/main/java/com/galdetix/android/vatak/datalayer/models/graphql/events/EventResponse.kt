/*
 * Holds the Gson-parsed "data" object of an event query, moves it through a Parcel as a presence
 * flag followed by the EventList, and converts it into an EventCommonResponse. The Parcel
 * constructor must read exactly what writeToParcel writes, in the same order.
 */
package com.galdetix.android.vatak.datalayer.models.graphql.events

import android.os.Parcel
import android.os.Parcelable

import com.galdetix.android.vatak.datalayer.models.EventItem
import com.galdetix.android.vatak.datalayer.models.response.EventCommonResponse
import com.google.gson.annotations.SerializedName

data class EventResponse(
    @SerializedName("data")
    val data: EventList?
) : Parcelable {
    /**
     * A nonzero flag means an EventList follows; zero restores data as null.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) EventList.CREATOR.createFromParcel(parcel) else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // presence flag, then the list itself
        if (data != null) {
            parcel.writeInt(1)
            data.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<EventResponse> {
        override fun createFromParcel(parcel: Parcel): EventResponse {
            return EventResponse(parcel)
        }

        override fun newArray(size: Int): Array<EventResponse?> {
            return arrayOfNulls(size)
        }
    }

}


/**
 * A null data or null list yields an empty result; error and code keep their defaults.
 */
fun EventResponse.toEventCommonResponse(): EventCommonResponse {
    val result = EventCommonResponse()
    val items = data?.list?.map {
        // Each entry needs at least one witness, since first() throws NoSuchElementException on an
        // empty list; context fills both the first argument and cTemplate.
        EventItem(
            it.context,
            it.witnesses.first().id,
            it.modifiedAt,
            it.triggeredAt,
            message = it.message,
            note = it.note,
            cTemplate = it.context,
        )
    } ?: arrayListOf()
    result.list.addAll(items)
    return result
}
