package com.galdetix.android.vatak.datalayer.network

/**
 * separate class for HTTP 204 responses so that we can make ApiSuccessResponse's body non-null.
 */
class ApiSuccessEmptyResponse<T> : ApiResponse<T>()
