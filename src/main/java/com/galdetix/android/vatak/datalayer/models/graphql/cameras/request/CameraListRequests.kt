/*
 * Builds the body of a GraphQL request named getObjects, which asks for devices by aspect type and
 * returns each device's id, name, location, enabled flag and health status. Gson turns it into
 * operationName, query and variables. The variables nest a filter whose type defaults to MEDIA.
 * Parcelling writes the two strings and then lets each nested object write its own fields inline.
 */
package com.galdetix.android.vatak.datalayer.models.graphql.cameras.request

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CameraListRequests(
    @SerializedName("operationName")
    val name: String = "getObjects",
    @SerializedName("query")
    val query: String = "query getObjects(\$types: [DeviceFunctionalAspectFilter!]!) {\n  devicesByAspectTypes(types: \$types) {\n    id\n    name\n    location\n    enabled\n    healthStatus\n  }\n}\n",
    @SerializedName("variables")
    val variables: CameraListRequestsVars = CameraListRequestsVars()
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(query)
        // variables writes its fields into the same parcel right after the two strings.
        // createFromParcel must therefore read them at that position through
        // CameraListRequestsVars.createFromParcel.
        variables.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CameraListRequests> {
        override fun createFromParcel(parcel: Parcel): CameraListRequests {
            return CameraListRequests(
                parcel.readString()!!,
                parcel.readString()!!,
                CameraListRequestsVars.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<CameraListRequests?> {
            return arrayOfNulls(size)
        }
    }
}
