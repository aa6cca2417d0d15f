/*
 * Fetches archive media for objectId starting at timeFrom, which is passed as an already formatted
 * string. It then switches to the main dispatcher to pass any non-null result to onSuccess through
 * ArchiveVideoDelivery.
 */
package com.galdetix.android.vatak.businesslayer

import com.galdetix.android.vatak.presentationlayer.models.MediaUIModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ArchiveMediaLoader(
    private val flow: DevicesFlow,
    private val objectId: String,
    private val timeFrom: String,
    private val onSuccess: (MediaUIModel) -> Unit
) {

    suspend operator fun invoke() {
        (flow.repository.getArchiveMedia(objectId, timeFrom = timeFrom)).apply {
            withContext(Dispatchers.Main) {
                ArchiveVideoDelivery(onSuccess, this@apply)()
            }
        }
    }

}
