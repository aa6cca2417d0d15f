package com.galdetix.android.vatak.businesslayer

import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 *
 * 'Get snapshot' action
 *
 * Passes the downloaded image data to onSuccess; nothing is passed when no stream was returned.
 */
suspend fun DevicesFlow.getSnapshot(
    objectId: String, onSuccess: (image: InputStream) -> Unit
) {
    // The new API downloads by object id directly; otherwise the snapshot URL is fetched first.
    val byteStream: InputStream? = if (this.hasNewApi()) {
        repository.downloadFile(objectId)
    } else {
        val result = repository.getSnapshot(objid = objectId)
        val authid = result?.authid
        // authid is added only when non-empty, so "...?x=1" with authid "abc" becomes
        // "...?x=1&authid=abc".
        val url = StringBuilder().append(result?.url).append(if (!authid.isNullOrEmpty()) "&authid=$authid" else "").toString()
        repository.downloadFile(url)
    }
    withContext(Dispatchers.Main) {
        // With no stream, onSuccess is skipped and the caller gets no callback.
        byteStream?.let { onSuccess(it) }
    }
}
