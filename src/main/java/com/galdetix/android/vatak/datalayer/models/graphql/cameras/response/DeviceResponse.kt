package com.galdetix.android.vatak.datalayer.models.graphql.cameras.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Single-device counterpart of DeviceListResponse: data holds one Device instead of a list.
 */
@Parcelize
data class DeviceResponse(
    @SerializedName("data")
    val data: DeviceData
): Parcelable

/**
 * The data object of the getObject query, which names the device field.
 */
@Parcelize
data class DeviceData(
    @SerializedName("device")
    val device: Device
): Parcelable
