/*
 * Turns a Retrofit Response into one of three ApiResponse cases: empty success, success with a
 * body, or an error that carries an ExceptionModel. The create factory in the companion is the
 * only entry point. A failed HTTP status becomes an error, and so can a successful status whose
 * JSON body reports errors. Callers then branch on the subclass instead of checking status codes
 * themselves.
 */
package com.galdetix.android.vatak.datalayer.network

import com.galdetix.android.vatak.constants.SESSION_NOT_VERIFIED_MESSAGE
import com.galdetix.android.vatak.datalayer.models.ExceptionModel
import org.json.JSONObject
import retrofit2.Response

sealed class ApiResponse<T> {

    companion object {
        /**
         * Rules are applied in order: empty body or 204, then code 601, then the JSON "errors"
         * array, then the "error" object, then plain success.
         */
        fun <T> create(response: Response<T>): ApiResponse<T> {
            return if (response.isSuccessful) {
                val body = response.body()
                // A null body takes this branch even with a 200 status, so ApiSuccessResponse
                // never holds null.
                if (body == null || response.code() == 204) {
                    ApiSuccessEmptyResponse()
                } else {
                    if (response.code() == 601) {
                        val error = ExceptionModel(SESSION_NOT_VERIFIED_MESSAGE)
                        ApiErrorResponse(error)
                    } else {
                        // The body's toString must produce JSON text, as a Gson JsonObject does;
                        // otherwise the JSONObject constructor throws and create propagates the
                        // exception.
                        val bodyString = body.toString()
                        val json = JSONObject(bodyString)
                        val code = response.code()
                        // An empty "errors" array is treated as no error, so the body falls
                        // through to the later checks.
                        if (json.has("errors") && json.getJSONArray("errors").length() > 0) {
                            val validationError = json.getJSONArray("errors")
                            val errors = StringBuilder()
                            if (validationError.length() > 0) {
                                validationError.let {
                                    // Messages are joined with a newline after each one, so
                                    // [{"message":"a"},{"message":"b"}] becomes "a\nb\n". An entry
                                    // without "message" makes getString throw.
                                    for (i in 0 until it.length()) {
                                        val errorObject = it.getJSONObject(i)
                                        val message = errorObject.getString("message")
                                        errors.append(message).append("\n")
                                    }
                                }
                            }
                            val error = errors.toString()
                            val model = ExceptionModel(error, code)
                            ApiErrorResponse(model)
                        } else if (json.has("error")) {
                            // Expects a nested shape such as {"error":{"error":"text"}}, and the
                            // inner string becomes the message.
                            val error = json.getJSONObject("error").getString("error")
                            val model = ExceptionModel(error, code)
                            ApiErrorResponse(model)
                        } else {
                            ApiSuccessResponse(body)
                        }
                    }
                }
            } else {
                // Uses the raw error body text when there is one, falls back to the HTTP reason
                // phrase, and then to a fixed text.
                val error = response.errorBody()?.string()
                val errorMessage = if (error.isNullOrEmpty()) {
                    response.message()
                } else {
                    error
                }
                val code = response.code()
                ApiErrorResponse(ExceptionModel(errorMessage ?: "Unknown API error", code))
            }
        }
    }

}
