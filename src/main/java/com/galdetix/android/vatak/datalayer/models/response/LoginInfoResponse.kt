/*
 * Pairs a LoginInfo with an error text and a code and carries all three through a Parcel: the
 * LoginInfo's own fields first, then error, then code.
 */
package com.galdetix.android.vatak.datalayer.models.response

import android.os.Parcel
import android.os.Parcelable

import com.galdetix.android.vatak.datalayer.models.LoginInfo

data class LoginInfoResponse(val loginInfo: LoginInfo, val error:String = "", val code:Int = 0) : Parcelable {
    /**
     * Arguments are read in the written order; a null error string becomes empty.
     */
    constructor(source: Parcel) : this(
        LoginInfo.CREATOR.createFromParcel(source),
        source.readString() ?: "",
        source.readInt()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        loginInfo.writeToParcel(dest, 0)
        writeString(error)
        writeInt(code)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginInfoResponse> = object : Parcelable.Creator<LoginInfoResponse> {
            override fun createFromParcel(source: Parcel): LoginInfoResponse = LoginInfoResponse(source)
            override fun newArray(size: Int): Array<LoginInfoResponse?> = arrayOfNulls(size)
        }
    }
}
