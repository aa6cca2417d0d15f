@file:JvmName("DeviceListResponseKt")

package com.galdetix.android.vatak.datalayer.models.graphql.cameras.response

import com.galdetix.android.vatak.datalayer.models.ObjectItem
import com.galdetix.android.vatak.datalayer.models.response.ObjectsResponse

/**
 * Keeps list order and gives empty objects for an empty list. The id becomes both udid and
 * obj, the name stays the name, and the health status becomes the STATUS attribute.
 */
fun DeviceListResponse.toObjectResponse(): ObjectsResponse {
    return ObjectsResponse(
        list = this.data.list.map {
            ObjectItem(
                udid = it.id,
                obj = it.id,
                name = it.name,
                type = "camera",
                attributes = hashMapOf("STATUS" to it.healthStatus)
            )
        }
    )
}
