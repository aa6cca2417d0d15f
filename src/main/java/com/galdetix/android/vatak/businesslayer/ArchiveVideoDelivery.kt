package com.galdetix.android.vatak.businesslayer

import com.galdetix.android.vatak.presentationlayer.models.MediaUIModel

/**
 * onSuccess is only called with non-null media, hence its non-null type.
 */
internal class ArchiveVideoDelivery(private val onSuccess: (MediaUIModel) -> Unit,
                                     private val media: MediaUIModel?) {

    operator fun invoke() {
        // Nothing is delivered when no media was found.
        media?.let { onSuccess(it) }
    }

}
