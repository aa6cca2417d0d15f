/*
 * Holds six string settings for a media item and parcels them as six strings in declaration order.
 * The Creator rebuilds the object by reading six strings in that same order. Adding, removing or
 * reordering a field means changing writeToParcel and createFromParcel together, or every later
 * value shifts into the wrong property.
 */
package com.galdetix.android.vatak.datalayer.models

import android.os.Parcel
import android.os.Parcelable

data class MediaParameter(
    val MEDIA_TRANSPORT: String = "",
    val DEVICE_TYPE: String = "",
    val TIME_ZONE: String = "",
    val FRAMERATE: String = "",
    val PIXEL_ASPECT_RATIO: String = "",
    val POSITIONCTL: String = ""
) : Parcelable  {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(MEDIA_TRANSPORT)
        parcel.writeString(DEVICE_TYPE)
        parcel.writeString(TIME_ZONE)
        parcel.writeString(FRAMERATE)
        parcel.writeString(PIXEL_ASPECT_RATIO)
        parcel.writeString(POSITIONCTL)
    }

    class Creator: Parcelable.Creator<MediaParameter> {
        override fun createFromParcel(parcel: Parcel): MediaParameter {
            // Each !! throws a NullPointerException when readString returns null for that
            // position.
            return MediaParameter(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<MediaParameter?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaParameter> = Creator()
    }
}
