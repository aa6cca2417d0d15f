/*
 * Fetches an object by id from the repository in the calling coroutine, then delivers the model to
 * onSuccess on the main dispatcher.
 */
package com.galdetix.android.vatak.businesslayer

import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 'Get object' action
 */
suspend fun DevicesFlow.getObject(objid: String, onSuccess: (DeviceUIModel) -> Unit) {
    val result = this.repository.getObject(objid)
    withContext(Dispatchers.Main) {
        onSuccess(result)
    }
}
