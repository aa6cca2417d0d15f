/*
 * Holds the JSON body of a GraphQL getObject call, which fetches one device's id, name, location
 * and healthStatus.
 */
package com.galdetix.android.vatak.datalayer.models.graphql.cameras.request

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * The default variables hold an empty id, which the query binds to $id.
 */
@Parcelize
data class DeviceRequest(
    @SerializedName("operationName")
    val name: String = "getObject",
    @SerializedName("query")
    val query: String = "query getObject(\$id: ID!) {\n  device(id: \$id) {\n    id\n    name\n    location\n    healthStatus\n  }\n}",
    @SerializedName("variables")
    val variables: DeviceRequestsVars = DeviceRequestsVars("")
): Parcelable
