package com.galdetix.android.vatak.extentions

import com.galdetix.android.vatak.datalayer.models.ExceptionModel
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Turns any failure into the ExceptionModel the screens show. For an HTTP error the server's own
 * message is kept: {"error":"text"}, {"error":{"error":"text"}} or {"message":"text"} give the text,
 * any other body is taken whole, and an empty body gives the status line.
 */
fun Throwable.processError(): ExceptionModel = when (this) {
    is ExceptionModel -> this
    is HttpException -> {
        val body = response()?.errorBody()?.string().orEmpty()
        val json = runCatching { JSONObject(body) }.getOrNull()
        val text = json?.optJSONObject("error")?.optString("error")
            ?: json?.optString("error")?.takeIf { it.isNotEmpty() }
            ?: json?.optString("message")?.takeIf { it.isNotEmpty() }
            ?: body.ifEmpty { message() }
        ExceptionModel(text, code())
    }
    else -> ExceptionModel(message ?: javaClass.simpleName)
}
