/*
 * Models a device object with string fields, an attribute map and a list of events, converts it to
 * a DeviceUIModel and parcels it. Equality and hashing look only at obj and name, so items that
 * differ elsewhere still match in sets and as map keys. The parcel layout is eleven strings, then
 * a count with key/value string pairs, then a count with each event's own parcel data.
 * createFromParcel consumes these in exactly that order.
 */
package com.galdetix.android.vatak.datalayer.models

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel

data class ObjectItem(
    val obj: String = "",
    val udid: String = "",
    val name: String = "",
    val description: String = "",
    val location: String = "",
    val otype: String = "",
    val subtype: String = "",
    val protected: String = "",
    val permission: String = "",
    val credentials: String = "",
    val type: String = "",
    val attributes: HashMap<String,String> = HashMap(),
    var events: ArrayList<EventItem> = ArrayList()
) : Parcelable, DataModel<DeviceUIModel> {

    /**
     * Prints only obj and the sizes of attributes and events, not the other fields.
     */
    override fun toString(): String {
        return "ObjectItem(obj = $obj; attributes=${attributes.size}) events=${events.size}"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ObjectItem

        if (obj != other.obj) return false
        if (name != other.name) return false

        return true
    }

    /**
     * Combines the same two fields that equals compares, so equal items always hash equally.
     */
    override fun hashCode(): Int {
        var result = obj.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }


    override fun toUIModel() : DeviceUIModel {
        val lats = attributes["CAM_GEO_LAT"]
        val longs = attributes["CAM_GEO_LONG"]

        val latitude = if(!lats.isNullOrBlank()) lats.toDouble()  else 0.0
        val longitude = if(!longs.isNullOrBlank()) longs.toDouble()  else 0.0

        // The TYPE attribute overrides the type field when present, and STATUS falls back to "OFF"
        // when absent.
        return DeviceUIModel(
            id = this.obj,
            name = this.name,
            description = this.description,
            location = Location("").apply {
                this.latitude = latitude
                this.longitude = longitude
            },
            type = attributes["TYPE"] ?: this.type,
            status = attributes["STATUS"] ?: "OFF"
        )
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(obj)
        parcel.writeString(udid)
        parcel.writeString(name)
        parcel.writeString(description)
        parcel.writeString(location)
        parcel.writeString(otype)
        parcel.writeString(subtype)
        parcel.writeString(protected)
        parcel.writeString(permission)
        parcel.writeString(credentials)
        parcel.writeString(type)
        // The size goes first so the reader knows how many pairs follow, and pair order is
        // irrelevant because entries are reinserted by key.
        parcel.writeInt(attributes.size)
        for ((key,value) in attributes) {
            parcel.writeString(key)
            parcel.writeString(value)
        }
        parcel.writeInt(events.size)
        for (eventItem in events) {
            eventItem.writeToParcel(parcel, 0)
        }
    }

    class Creator: Parcelable.Creator<ObjectItem> {
        override fun createFromParcel(parcel: Parcel): ObjectItem {
            val obj = parcel.readString()!!
            val udid = parcel.readString()!!
            val name = parcel.readString()!!
            val description = parcel.readString()!!
            val location = parcel.readString()!!
            val otype = parcel.readString()!!
            val subtype = parcel.readString()!!
            val protected = parcel.readString()!!
            val permission = parcel.readString()!!
            val credentials = parcel.readString()!!
            val type = parcel.readString()!!

            // With a count of 2, the loop reads four strings: key, value, key, value.
            var mapSize = parcel.readInt()
            val newMap = HashMap<String,String>(mapSize)
            while (mapSize != 0) {
                // Kotlin evaluates the index before the assigned value, so the key string is read
                // before its value.
                newMap[parcel.readString()!!] = parcel.readString()!!
                mapSize--
            }

            val eventCount = parcel.readInt()
            val newEvents = ArrayList<EventItem>(eventCount)
            var eventSize = eventCount
            while (eventSize != 0) {
                // Each event consumes exactly what its own writeToParcel wrote, keeping the stream
                // aligned for the next one.
                newEvents.add(EventItem.CREATOR.createFromParcel(parcel))
                eventSize--
            }
            // The arguments are positional and must follow the constructor's declaration order.
            return ObjectItem(
                obj,udid,name,description,location,otype,subtype,protected,
                permission, credentials, type, newMap, newEvents
            )
        }

        override fun newArray(size: Int): Array<ObjectItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObjectItem> = Creator()
    }
}
