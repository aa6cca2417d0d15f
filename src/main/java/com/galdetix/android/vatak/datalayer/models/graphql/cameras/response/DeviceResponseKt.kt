@file:JvmName("DeviceResponseKt")

package com.galdetix.android.vatak.datalayer.models.graphql.cameras.response

import com.galdetix.android.vatak.datalayer.models.ObjectItem
import com.galdetix.android.vatak.datalayer.models.response.ObjectsResponse

/**
 * Always gives exactly one ObjectItem. The id becomes both name and objectId, the name becomes
 * title, and aspectTypes is always camera.
 */
fun DeviceResponse.toObjectResponse(): ObjectsResponse {
    return ObjectsResponse(
        objects = listOf(
            ObjectItem(
                name = this.data.id,
                objectId = this.data.id,
                title = this.data.name,
                aspectTypes = "camera"
            )
        )
    )
}
