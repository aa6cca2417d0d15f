/*
 * Turns an ExceptionModel failure into the plain message string that onFail expects.
 */
package com.galdetix.android.vatak.businesslayer

import com.galdetix.android.vatak.datalayer.models.ExceptionModel

internal class CamerasErrorHandler(private val onFail: (String) -> Unit) :
    (ExceptionModel) -> Unit {

    override operator fun invoke(it: ExceptionModel) {
        onFail(it.message)
    }

}
