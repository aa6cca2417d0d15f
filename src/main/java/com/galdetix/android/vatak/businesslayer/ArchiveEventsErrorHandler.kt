package com.galdetix.android.vatak.businesslayer

import com.galdetix.android.vatak.datalayer.models.ExceptionModel

/** Passes the error message on to onFail.
 * */
internal class ArchiveEventsErrorHandler(private val onFail: (String) -> Unit) :
    (ExceptionModel) -> Unit {

    /**
     * Only the message reaches onFail; other exception details are dropped.
     */
    override operator fun invoke(it: ExceptionModel) {
        onFail(it.message)
    }

}
