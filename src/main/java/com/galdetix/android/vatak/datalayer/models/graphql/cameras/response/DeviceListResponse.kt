/*
 * Top level of a device list response; Gson reads the data object into DeviceList.
 */
package com.galdetix.android.vatak.datalayer.models.graphql.cameras.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DeviceListResponse(
    @SerializedName("data")
    val data: DeviceList
): Parcelable
