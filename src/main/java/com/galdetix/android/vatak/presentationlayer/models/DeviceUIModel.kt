/*
 * Holds one device for the UI together with its events and carries it between Android components
 * as a Parcelable. Identity is narrowed to id and name, because equals and hashCode ignore the
 * other fields. writeToParcel and CREATOR.createFromParcel must keep the same field order. The
 * event list is written as a count followed by each event's own parcel data.
 */
package com.galdetix.android.vatak.presentationlayer.models

import android.location.Location
import android.os.Parcel
import android.os.Parcelable

data class DeviceUIModel(
    val id: String = "",
    val number: String = "",
    val name: String = "",
    val description: String = "",
    val location: Location = Location(""),
    val type: String = "",
    val status: String = "",
    val enabled: Boolean = true,
    var events: ArrayList<EventUIModel> = ArrayList()
) : Parcelable {
    override fun toString(): String {
        return "ObjectItem(obj = $name; id=$id) events=${events.size}"
    }

    /**
     * Two devices with the same id and name are equal even when their number, location, status,
     * enabled flag or events differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as DeviceUIModel
        if (id != other.id) return false
        if (name != other.name) return false
        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        // For example, id "a" and name "b" give 31 * "a".hashCode() + "b".hashCode(), using the
        // same two fields that equals compares.
        result = 31 * result + name.hashCode()
        return result
    }

    /**
     * True for "on" in any letter case, such as "ON"; "online" or an empty status gives false.
     */
    val isCameraOnline: Boolean get() = status.equals("on", ignoreCase = true)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(number)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeParcelable(location, flags)
        parcel.writeString(type)
        parcel.writeString(status)
        // The flag is stored as the int 1 or 0, and the reader turns any nonzero value back into
        // true.
        parcel.writeInt(if (enabled) 1 else 0)
        parcel.writeInt(events.size)
        events.forEach {
            it.writeToParcel(parcel, 0)
        }
    }

    companion object CREATOR : Parcelable.Creator<DeviceUIModel> {
        override fun createFromParcel(parcel: Parcel): DeviceUIModel {
            // Each string must be present in the parcel, because !! throws NullPointerException
            // when readString returns null.
            val id = parcel.readString()!!
            val number = parcel.readString()!!
            val name = parcel.readString()!!
            val description = parcel.readString()!!
            val location = parcel.readParcelable<Location>(DeviceUIModel::class.java.classLoader)
            val type = parcel.readString()!!
            val status = parcel.readString()!!
            val enabled = parcel.readInt() != 0

            val events = ArrayList<EventUIModel>()
            // Reads exactly as many events as writeToParcel counted, so a count of zero leaves the
            // list empty.
            var count = parcel.readInt()
            while (count != 0) {
                events.add(EventUIModel.CREATOR.createFromParcel(parcel))
                count--
            }

            return DeviceUIModel(id, number, name, description, location, type, status, enabled, events)
        }

        override fun newArray(size: Int): Array<DeviceUIModel?> {
            return arrayOfNulls(size)
        }
    }
}
