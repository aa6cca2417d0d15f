/*
 * Holds the type value used as the camera filter in the GraphQL variables. It is serialized under
 * the key type, defaults to MEDIA, and goes into a parcel as one string.
 */
package com.galdetix.android.vatak.datalayer.models.graphql.cameras.request

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CameraListRequestsFilter(
    @SerializedName("type")
    val type: String = "MEDIA"
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CameraListRequestsFilter> {
        override fun createFromParcel(parcel: Parcel): CameraListRequestsFilter {
            // Reads exactly one string, matching writeToParcel, so a parent object can call this
            // partway through its own parcel. A null string throws through !!.
            return CameraListRequestsFilter(
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<CameraListRequestsFilter?> {
            return arrayOfNulls(size)
        }
    }
}
