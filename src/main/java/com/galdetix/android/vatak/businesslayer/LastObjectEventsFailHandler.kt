/*
 * Turns a string callback into a handler that passes on the exception's message.
 */
package com.galdetix.android.vatak.businesslayer

import com.galdetix.android.vatak.datalayer.models.ExceptionModel

internal fun lastObjectEventsFailHandler(onFail: (String) -> Unit): (ExceptionModel) -> Unit = { onFail(it.message) }
