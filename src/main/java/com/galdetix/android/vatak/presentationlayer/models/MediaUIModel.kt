/*
 * Pairs a URL with an optional authid and parcels them as two strings, read back in the same
 * order. Equality and hashing cover both fields.
 */
package com.galdetix.android.vatak.presentationlayer.models

import android.os.Parcel
import android.os.Parcelable

data class MediaUIModel(
        val authid : String? = "",
        val url : String = ""
) : Parcelable {
    override fun toString(): String {
        return "MediaUIModel(authid = $authid; url=$url)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MediaUIModel

        if (url != other.url) return false
        // Kotlin's String?.equals treats two null authids as equal, but null and "" as different.
        return authid.equals(other.authid)
    }

    override fun hashCode(): Int {
        // A null authid hashes to 0, which matches how equals treats two nulls.
        var result = authid?.hashCode() ?: 0
        result = 31 * result + url.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(authid)
        parcel.writeString(url)
    }

    companion object CREATOR : Parcelable.Creator<MediaUIModel> {
        /**
         * authid is read without !!, so a null survives the round trip, while a null url would
         * throw.
         */
        override fun createFromParcel(parcel: Parcel) = MediaUIModel(
                parcel.readString(),
                parcel.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<MediaUIModel>(size)
    }
}
