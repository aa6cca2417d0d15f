/*
 * Models one device read from GraphQL responses and maps it to the UI model through toUIModel, as
 * DataModel requires. Gson fills the fields by their serialized names, and Parcelize lets the
 * device pass through Android bundles.
 */
package com.galdetix.android.vatak.datalayer.models.graphql.cameras.response

import android.location.Location
import android.os.Parcelable

import com.galdetix.android.vatak.datalayer.models.DataModel
import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Every property has a default, so the class can be built with no arguments.
 */
@Parcelize
data class Device(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("location")
    val location: String = "",
    @SerializedName("healthStatus")
    val healthStatus: String = "",
    @SerializedName("enabled")
    val enabled: Boolean = false
): Parcelable, DataModel<DeviceUIModel> {
    /**
     * The location string is dropped. The UI model gets a new Location at 0,0, and type is always
     * camera.
     */
    override fun toUIModel(): DeviceUIModel {
        // The id, name and enabled values carry over, and healthStatus becomes status.
        return DeviceUIModel(
            id = id,
            name = name,
            location = Location(""),
            type = "camera",
            status = healthStatus,
            enabled = enabled
        )
    }
}
