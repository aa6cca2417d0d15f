/*
 * Works like ArchiveMediaLoader, but takes timeFrom as a Long and formats it with the pattern
 * yyyy-MM-dd_HH-mm-ss before querying the repository. A null result delivers nothing; otherwise
 * onSuccess runs on the main dispatcher.
 */
package com.galdetix.android.vatak.businesslayer

import com.galdetix.android.vatak.extentions.timestampToString
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.galdetix.android.vatak.presentationlayer.models.MediaUIModel

internal class ArchiveVideoLoader(
    private val flow: DevicesFlow,
    private val objectId: String,
    private val timeFrom: Long,
    private val onSuccess: (MediaUIModel) -> Unit
) {

    suspend operator fun invoke() {
        (flow.repository.getArchiveMedia(objectId, timeFrom = timeFrom.timestampToString("yyyy-MM-dd_HH-mm-ss"))).apply {
            withContext(Dispatchers.Main) {
                ArchiveVideoDelivery(onSuccess, this@apply)()
            }
        }
    }

}
