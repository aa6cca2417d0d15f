@file:JvmName("DeviceResponseKt")

package com.galdetix.android.vatak.datalayer.models.graphql.cameras.response

import com.galdetix.android.vatak.datalayer.models.ObjectItem
import com.galdetix.android.vatak.datalayer.models.response.ObjectsResponse

/**
 * Always gives exactly one ObjectItem. The id becomes both udid and obj, the name stays the
 * name, the health status becomes the STATUS attribute, and type is always camera.
 */
fun DeviceResponse.toObjectResponse(): ObjectsResponse {
    return ObjectsResponse(
        list = listOf(
            ObjectItem(
                udid = this.data.device.id,
                obj = this.data.device.id,
                name = this.data.device.name,
                type = "camera",
                attributes = hashMapOf("STATUS" to this.data.device.healthStatus)
            )
        )
    )
}
