/*
 * Failure case of ApiResponse, holding an ExceptionModel that describes the error.
 */
package com.galdetix.android.vatak.datalayer.network

import com.galdetix.android.vatak.datalayer.models.ExceptionModel

class ApiErrorResponse<T>(val error: ExceptionModel) : ApiResponse<T>()
