/*
 * Wraps a single snapshot string as a Parcelable so it can be nested in an event's parcel.
 * Equality, hashing, text and parcelling all rely on that one field.
 */
package com.galdetix.android.vatak.presentationlayer.models

import android.os.Parcel
import android.os.Parcelable

data class SnapshotUIModel(
    val snapshot: String = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is SnapshotUIModel -> snapshot == other.snapshot
            else -> false
        }
    }

    override fun hashCode(): Int = snapshot.hashCode()

    override fun toString(): String = "SnapshotUIModel(snapshot=$snapshot)"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(snapshot)
    }

    companion object CREATOR : Parcelable.Creator<SnapshotUIModel> {
        /**
         * The !! throws if the string at this position is null, for example when reads fall out of
         * step with what was written.
         */
        override fun createFromParcel(parcel: Parcel) = SnapshotUIModel(
            parcel.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<SnapshotUIModel>(size)
    }
}
