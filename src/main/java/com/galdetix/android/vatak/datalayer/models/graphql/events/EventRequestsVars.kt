/*
 * Wraps the filter so that Gson emits variables as {"filter": ...}, the name the getEvents query
 * declares for its argument.
 */
package com.galdetix.android.vatak.datalayer.models.graphql.events

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EventRequestsVars(
    @SerializedName("filter") val filter: EventRequestsFilter,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the filter is written, with no marker of its own, so its bytes sit directly inside the
     * enclosing EventRequests parcel and the creator reads them back through
     * EventRequestsFilter.CREATOR.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        filter.writeToParcel(parcel, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventRequestsVars> =
            object : Parcelable.Creator<EventRequestsVars> {
                override fun createFromParcel(`in`: Parcel): EventRequestsVars {
                    return EventRequestsVars(
                        filter = EventRequestsFilter.CREATOR.createFromParcel(`in`)
                    )
                }

                override fun newArray(size: Int): Array<EventRequestsVars?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
