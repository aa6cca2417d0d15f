/*
 * Holds one event for display and carries it between Android components as a Parcelable.
 * writeToParcel writes six strings, then each list as a count followed by its items, then note.
 * CREATOR reads the values back in exactly that order, so the two methods must change together.
 * Equality and hashing use only context and the first device's id, so two events with different
 * times or messages still compare equal when those two values match.
 */
package com.galdetix.android.vatak.presentationlayer.models

import android.os.Parcel
import android.os.Parcelable

/**
 * device is the only var, and its first id feeds hashCode, so replacing it changes the hash of an
 * event already kept in a hashed collection.
 */
data class EventUIModel(
        val id : String = "",
        val context : String = "",
        val timeWhen : String = "",
        val timeFrom : String = "",
        val message : String = "",
        val length : String = "",
        val snapshotModel : List<SnapshotUIModel> = emptyList(),
        var device : List<DeviceUIModel> = emptyList(),
        val note : String? = ""
) : Parcelable {
    override fun toString(): String {
        // Only device and the two times appear here, while id, context, message and note are left
        // out.
        return "EventUIModel(device = $device; utc_when=$timeWhen) utc_from=$timeFrom"
    }

    // Events are identified by their context and the id of their first device
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EventUIModel

        if (context != other.context) return false
        // An empty device list counts as no id. All other fields, including id, are ignored.
        return device.firstOrNull()?.id == other.device.firstOrNull()?.id
    }

    override fun hashCode(): Int {
        var result = context.hashCode()
        // Uses the same two fields as equals, so equal events hash alike.
        result = 31 * result + device.firstOrNull()?.id.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(context)
        parcel.writeString(timeWhen)
        parcel.writeString(timeFrom)
        parcel.writeString(message)
        parcel.writeString(length)
        parcel.writeInt(snapshotModel.size)
        // Each item is written inline by its own writeToParcel with no type tag, so the reader has
        // to call the matching CREATOR for every item.
        snapshotModel.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeInt(device.size)
        device.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeString(note)
    }

    companion object CREATOR : Parcelable.Creator<EventUIModel> {
        /**
         * The !! throws when a null string sits at that position; id through length are non-null,
         * so the writer never puts null there. note is read without !! because it may be null.
         */
        override fun createFromParcel(parcel: Parcel) = EventUIModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                MutableList(parcel.readInt()) {
                    // MutableList runs this lambda once per counted item, in order, so a count of
                    // 2 reads two snapshots before the device count is read.
                    SnapshotUIModel.createFromParcel(parcel)
                },
                MutableList(parcel.readInt()) {
                    DeviceUIModel.createFromParcel(parcel)
                },
                parcel.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<EventUIModel>(size)
    }
}
