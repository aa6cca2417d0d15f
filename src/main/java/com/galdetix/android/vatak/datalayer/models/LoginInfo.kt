/*
 * Carries the key from the getLoginInfo answer and lets Android parcel it. writeToParcel and
 * CREATOR handle the single string in the same order, and a null read back becomes the empty
 * string.
 */
package com.galdetix.android.vatak.datalayer.models

import android.os.Parcel
import android.os.Parcelable

/**
 * The getLoginInfo answer: the key the password hash is wrapped in.
 */
data class LoginInfo(
    val encryptionKey: String = ""
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(encryptionKey)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginInfo> = object : Parcelable.Creator<LoginInfo> {
            override fun createFromParcel(parcel: Parcel): LoginInfo = LoginInfo(parcel.readString() ?: "")
            override fun newArray(size: Int): Array<LoginInfo?> = arrayOfNulls(size)
        }
    }
}
