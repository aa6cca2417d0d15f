/*
 * Variables object for the device query; its id is written under the id key and bound to $id.
 */
package com.galdetix.android.vatak.datalayer.models.graphql.cameras.request

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DeviceRequestsVars(
    @SerializedName("id")
    val id: String
): Parcelable
