/*
 * Carries an API version string that defaults to "1.0" when no value is given, and parcels it as
 * one string. Equality, hashing and the text form use only apiVersion.
 */
package com.galdetix.android.vatak.presentationlayer.models

import android.os.Parcel
import android.os.Parcelable

data class VersionUIModel(
    val apiVersion: String = "1.0"
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is VersionUIModel -> apiVersion == other.apiVersion
            else -> false
        }
    }

    override fun hashCode(): Int = apiVersion.hashCode()

    override fun toString(): String = "VersionUIModel(apiVersion=$apiVersion)"

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(apiVersion)
    }

    companion object CREATOR : Parcelable.Creator<VersionUIModel> {
        override fun createFromParcel(parcel: Parcel): VersionUIModel =
            VersionUIModel(parcel.readString()!!)

        override fun newArray(size: Int): Array<VersionUIModel?> = arrayOfNulls(size)
    }
}
