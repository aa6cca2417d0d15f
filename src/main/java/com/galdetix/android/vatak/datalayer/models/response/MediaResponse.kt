/*
 * Pairs one MediaItem with an error text and a code, none of them defaulted, and carries them
 * through a Parcel in the order item, error, code.
 */
package com.galdetix.android.vatak.datalayer.models.response

import android.os.Parcel
import android.os.Parcelable

import com.galdetix.android.vatak.datalayer.models.MediaItem

data class MediaResponse(val result: MediaItem, val error: String, val code: Int) : Parcelable {
    /**
     * The MediaItem's fields must come first in the Parcel; a null error string becomes empty.
     */
    constructor(source: Parcel) : this(
        MediaItem.CREATOR.createFromParcel(source),
        source.readString() ?: "",
        source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        result.writeToParcel(dest, 0)
        writeString(error)
        writeInt(code)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediaResponse> = object : Parcelable.Creator<MediaResponse> {
            override fun createFromParcel(source: Parcel): MediaResponse = MediaResponse(source)
            override fun newArray(size: Int): Array<MediaResponse?> = arrayOfNulls(size)
        }
    }
}
