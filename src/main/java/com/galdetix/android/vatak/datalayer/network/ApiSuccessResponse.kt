/*
 * Success case of ApiResponse, holding the decoded non-null response body.
 */
package com.galdetix.android.vatak.datalayer.network

class ApiSuccessResponse<T>(
    val data: T
) : ApiResponse<T>()
