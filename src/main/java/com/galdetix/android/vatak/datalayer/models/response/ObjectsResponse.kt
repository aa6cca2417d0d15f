/*
 * Holds a read-only list of ObjectItems with an error text and a code, parcelled as the item
 * count, each item, then error, then code.
 */
package com.galdetix.android.vatak.datalayer.models.response

import android.os.Parcel
import android.os.Parcelable

import com.galdetix.android.vatak.datalayer.models.ObjectItem

data class ObjectsResponse(
    val list: List<ObjectItem> = listOf(),
    val error: String = "",
    val code: Int = 0
) : Parcelable {
    /**
     * List(size) reads the items one after another, and a count of zero gives an empty list;
     * arguments run left to right, so error and code are read after all items.
     */
    constructor(source: Parcel) : this(
        List(source.readInt()) { ObjectItem.CREATOR.createFromParcel(source) },
        source.readString() ?: "",
        source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(list.size)
        for (item in list) {
            item.writeToParcel(dest, 0)
        }
        writeString(error)
        writeInt(code)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObjectsResponse> = object : Parcelable.Creator<ObjectsResponse> {
            override fun createFromParcel(source: Parcel): ObjectsResponse = ObjectsResponse(source)
            override fun newArray(size: Int): Array<ObjectsResponse?> = arrayOfNulls(size)
        }
    }
}
