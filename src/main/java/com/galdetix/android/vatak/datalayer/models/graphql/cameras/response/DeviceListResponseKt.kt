@file:JvmName("DeviceListResponseKt")

package com.galdetix.android.vatak.datalayer.models.graphql.cameras.response

import com.galdetix.android.vatak.datalayer.models.ObjectItem
import com.galdetix.android.vatak.datalayer.models.response.ObjectsResponse

/**
 * Keeps list order and gives empty objects for an empty list. The id becomes both name and
 * objectId, and the name becomes title.
 */
fun DeviceListResponse.toObjectResponse(): ObjectsResponse {
    return ObjectsResponse(
        objects = this.data.list.map {
            ObjectItem(
                name = it.id,
                objectId = it.id,
                title = it.name,
                aspectTypes = "camera"
            )
        }
    )
}
