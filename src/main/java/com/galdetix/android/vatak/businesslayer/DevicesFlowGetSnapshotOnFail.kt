/*
 * Wraps a message callback so it can take an ExceptionModel, passing along only the exception's
 * message.
 */
package com.galdetix.android.vatak.businesslayer

import com.galdetix.android.vatak.datalayer.models.ExceptionModel

internal class DevicesFlowGetSnapshotOnFail(private val onFail: (String) -> Unit) : (ExceptionModel) -> Unit {
    override fun invoke(it: ExceptionModel) {
        onFail(it.message)
    }
}
