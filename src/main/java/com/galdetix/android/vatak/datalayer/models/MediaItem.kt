/*
 * Wraps one media entry's authid and url together with its MediaParameter, and turns it into a
 * MediaUIModel that keeps only authid and url. For parcelling, writeToParcel writes two strings
 * followed by the nested parameter fields, and the Creator reads them back in that same order.
 */
package com.galdetix.android.vatak.datalayer.models

import android.os.Parcel
import android.os.Parcelable
import com.galdetix.android.vatak.presentationlayer.models.MediaUIModel

data class MediaItem(
    val authid: String = "",
    val url: String = "",
    val param: MediaParameter
) : Parcelable, DataModel<MediaUIModel>  {

    override fun toUIModel(): MediaUIModel = MediaUIModel(authid, url)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authid)
        parcel.writeString(url)
        // The parameters are written inline with no length or marker, so the reader must read
        // exactly these fields next.
        param.writeToParcel(parcel, 0)
    }

    class Creator: Parcelable.Creator<MediaItem> {
        override fun createFromParcel(parcel: Parcel): MediaItem {
            return MediaItem(
                parcel.readString()!!,
                parcel.readString()!!,
                MediaParameter.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<MediaItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaItem> = Creator()
    }
}
