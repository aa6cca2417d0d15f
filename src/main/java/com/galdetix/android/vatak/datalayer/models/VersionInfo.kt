/*
 * Carries a version reply made of an api string, an error string and a numeric code, and can be
 * passed between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel
 * must keep the same order: api, error, code. toUIModel passes only api on to the screen model.
 */
package com.galdetix.android.vatak.datalayer.models

import android.os.Parcel
import android.os.Parcelable

import com.galdetix.android.vatak.presentationlayer.models.VersionUIModel

data class VersionInfo(
        val api: String = "",
        val error: String = "",
        val code: Int

) : Parcelable, DataModel<VersionUIModel> {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(api)
        parcel.writeString(error)
        parcel.writeInt(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VersionInfo> {
        override fun createFromParcel(parcel: Parcel): VersionInfo {
            // Both strings are read with !!, so a parcel holding a null string in either slot
            // throws here.
            return VersionInfo(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<VersionInfo?> {
            return arrayOfNulls(size)
        }
    }

    override fun toUIModel(): VersionUIModel {
        return VersionUIModel(this.api)
    }

}
