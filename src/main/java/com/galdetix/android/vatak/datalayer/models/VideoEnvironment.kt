/*
 * Holds the login and connection settings for a video server. Gson maps it from JSON by the
 * SerializedName keys, and Android passes it between components as a Parcelable. Every property is
 * mutable and has a default, so Kotlin also generates a no-argument constructor.
 */
package com.galdetix.android.vatak.datalayer.models

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * The JSON converted object for the video api
 *
 * @param username The user name
 * @param password The password
 */
data class VideoEnvironment(
        @SerializedName("username")
        var username: String = "",
        @SerializedName("password")
        var password: String = "",
        @SerializedName("address")
        var address: String = "video-server.example",
        @SerializedName("port")
        var port : String = "",
        @SerializedName("ssl")
        var ssl: Boolean = false,
        @SerializedName("version")
        var apiVersion: Double = 1.6,
        @SerializedName("isLoggedIn")
        var isLoggedIn: Boolean = false) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(username)
        parcel.writeString(password)
        parcel.writeString(address)
        parcel.writeString(port)
        // ssl is stored as the int 1 or 0. On read, any non-zero value counts as true.
        parcel.writeInt(if (ssl) 1 else 0)
        // apiVersion uses a double slot, and the read side must call readDouble at the same
        // position.
        parcel.writeDouble(apiVersion)
        parcel.writeInt(if (isLoggedIn) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideoEnvironment> {
        override fun createFromParcel(parcel: Parcel): VideoEnvironment {
            // Reads must follow the write order exactly: four strings, the ssl int, the apiVersion
            // double, then the isLoggedIn int. Moving any step shifts every value after it.
            return VideoEnvironment(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readDouble(),
                    parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<VideoEnvironment?> {
            return arrayOfNulls(size)
        }
    }
}
