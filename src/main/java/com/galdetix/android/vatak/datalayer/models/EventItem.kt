package com.galdetix.android.vatak.datalayer.models

import android.os.Parcel
import android.os.Parcelable
import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel
import com.galdetix.android.vatak.presentationlayer.models.EventUIModel
import com.google.gson.annotations.SerializedName

/**
 * One event of the getMultiEvents answer, or of a GraphQL audit entry. objid is the camera it
 * belongs to; utc_from is when it was triggered and utc_when when it was last modified.
 */
data class EventItem(
    @SerializedName("context")
    val context: String = "",
    @SerializedName("objid")
    val objid: String = "",
    @SerializedName("utc_when")
    val utcWhen: String = "",
    @SerializedName("utc_from")
    val utcFrom: String = "",
    @SerializedName("eventid")
    val id: String = "",
    @SerializedName("length")
    val length: String = "",
    @SerializedName("msg")
    val message: String = "",
    @SerializedName("note")
    val note: String? = "",
    @SerializedName("ctemplate")
    val cTemplate: String = ""
) : Parcelable, DataModel<EventUIModel> {

    /**
     * The camera is known only by its id here; screens put the loaded camera in its place.
     */
    override fun toUIModel(): EventUIModel = EventUIModel(
        id = id,
        context = context,
        timeWhen = utcWhen,
        timeFrom = utcFrom,
        message = message,
        length = length,
        device = listOf(DeviceUIModel(id = objid)),
        note = note
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(context)
        parcel.writeString(objid)
        parcel.writeString(utcWhen)
        parcel.writeString(utcFrom)
        parcel.writeString(id)
        parcel.writeString(length)
        parcel.writeString(message)
        parcel.writeString(note)
        parcel.writeString(cTemplate)
    }

    class Creator : Parcelable.Creator<EventItem> {
        override fun createFromParcel(parcel: Parcel): EventItem = EventItem(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString(),
            parcel.readString() ?: ""
        )

        override fun newArray(size: Int): Array<EventItem?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventItem> = Creator()
    }
}
