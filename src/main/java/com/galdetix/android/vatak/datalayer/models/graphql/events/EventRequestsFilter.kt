/*
 * Holds the time range and witness ids that the getEvents query filters on. By default, from is
 * getSwappedTimestamp on the current Calendar and to is the current time in epoch milliseconds,
 * each passed through toISOString.
 */
package com.galdetix.android.vatak.datalayer.models.graphql.events

import android.os.Parcel
import android.os.Parcelable
import com.galdetix.android.vatak.extentions.getSwappedTimestamp
import com.galdetix.android.vatak.extentions.toISOString
import com.google.gson.annotations.SerializedName
import java.util.Calendar

data class EventRequestsFilter(
    @SerializedName("from")
    val from: String? = Calendar.getInstance().getSwappedTimestamp().toISOString(),
    @SerializedName("to")
    val to: String? = Calendar.getInstance().time.time.toISOString(),
    @SerializedName("witnesses")
    val witnesses: List<String> = listOf()
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(from)
        parcel.writeString(to)
        parcel.writeStringList(witnesses)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventRequestsFilter> =
            object : Parcelable.Creator<EventRequestsFilter> {
                override fun createFromParcel(`in`: Parcel): EventRequestsFilter {
                    return EventRequestsFilter(
                        from = `in`.readString(),
                        to = `in`.readString(),
                        witnesses = `in`.createStringArrayList()!!
                    )
                }

                override fun newArray(size: Int): Array<EventRequestsFilter?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
