/*
 * Wraps one snapshot string read from JSON by Gson and carries it through a Parcel as a single
 * string.
 */
package com.galdetix.android.vatak.datalayer.models.graphql.events

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Snapshot(
    @SerializedName("snapshot")
    val snapshot: String = ""
) : Parcelable {
    /**
     * A null string from the Parcel becomes empty, so snapshot is never null after unparcelling.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: ""
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(snapshot)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Snapshot> {
        override fun createFromParcel(parcel: Parcel): Snapshot {
            return Snapshot(parcel)
        }

        override fun newArray(size: Int): Array<Snapshot?> {
            return arrayOfNulls(size)
        }
    }
}
