/*
 * Wraps the filter under the GraphQL variable key types and adds no parcel data of its own beyond
 * the filter's fields.
 */
package com.galdetix.android.vatak.datalayer.models.graphql.cameras.request

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CameraListRequestsVars(
    @SerializedName("types")
    val cameraTypes: CameraListRequestsFilter = CameraListRequestsFilter()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Calling the filter's writeToParcel directly adds no class name or header. The read side
        // must therefore also delegate straight to CameraListRequestsFilter.createFromParcel.
        cameraTypes.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CameraListRequestsVars> {
        override fun createFromParcel(parcel: Parcel): CameraListRequestsVars {
            return CameraListRequestsVars(
                CameraListRequestsFilter.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<CameraListRequestsVars?> {
            return arrayOfNulls(size)
        }
    }
}
