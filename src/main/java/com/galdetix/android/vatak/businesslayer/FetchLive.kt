/*
 * Loads media for one object and passes it to the callback on the main thread.
 */
package com.galdetix.android.vatak.businesslayer

import com.galdetix.android.vatak.presentationlayer.models.MediaUIModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DevicesFlow.fetchLive(objectId: String,
                                          onSuccess: (MediaUIModel) -> Unit
) {
    val result = repository.getMedia(objectId)
    withContext(Dispatchers.Main) {
        // A null result skips the callback.
        result?.let(onSuccess)
    }
}
