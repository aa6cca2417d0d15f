package com.galdetix.android.vatak.datalayer.models

/**
 * A failure as the screens see it: the server's message, and its code where one came with it.
 */
class ExceptionModel(override val message: String, val code: Int = 0) : Exception(message) {
    override fun toString(): String = "ExceptionModel(message=$message, code=$code)"
}
