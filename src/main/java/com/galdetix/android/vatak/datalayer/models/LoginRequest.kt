package com.galdetix.android.vatak.datalayer.models

/**
 * Login call: Stratus sends these as form fields (credentials hashed, token cookie), JetStream as a
 * JSON body with the plain password in credentials.
 */
data class LoginRequest(
    val name: String,
    val credentials: String? = null,
    val token: String? = null
)
