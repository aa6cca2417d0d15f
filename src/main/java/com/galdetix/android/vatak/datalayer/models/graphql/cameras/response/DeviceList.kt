/*
 * Wraps the devicesByAspectTypes array of a GraphQL response, which Gson reads into a list of
 * Device.
 */
package com.galdetix.android.vatak.datalayer.models.graphql.cameras.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DeviceList(
    @SerializedName("devicesByAspectTypes")
    val list: List<Device>
): Parcelable
