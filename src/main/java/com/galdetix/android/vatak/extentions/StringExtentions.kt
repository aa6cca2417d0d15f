/*
 * Hashes strings to lowercase hex with MD5, SHA-256 or SHA-512, and checks server messages for a
 * session-verification or password-change demand by their known text or a numeric code.
 */
package com.galdetix.android.vatak.extentions

import com.galdetix.android.vatak.constants.PASSWORD_EXPIRED_MESSAGE
import com.galdetix.android.vatak.constants.SESSION_NOT_VERIFIED_MESSAGE
import java.security.MessageDigest

fun String.md5(): String = hashString(this, "MD5")

fun String.sha256(): String = hashString(this, "SHA-256")

fun String.sha512(): String = hashString(this, "SHA-512")

fun String.isVerificationRequiredMessage() = contains(SESSION_NOT_VERIFIED_MESSAGE) || contains("601")

fun String.isChangePasswordRequiredMessage() = contains(PASSWORD_EXPIRED_MESSAGE) || contains("600")

private fun hashString(input: String, algorithm: String): String {
    // Input bytes are UTF-8 and each digest byte becomes two hex digits, so SHA-256 gives 64
    // characters.
    return MessageDigest
        .getInstance(algorithm)
        .digest(input.toByteArray())
        .fold("", { str, it -> str + "%02x".format(it) })
}
