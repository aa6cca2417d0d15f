/*
 * Holds one audit entry as Gson decodes it from the GraphQL response, turns it into the
 * presentation-layer EventUIModel, and moves it between Android components through a hand-written
 * Parcel layout. writeToParcel and CREATOR.createFromParcel must agree field for field: three
 * strings, a count-prefixed list of Device records, two more strings, then a count-prefixed list
 * of Snapshot records. The nested items are written by their own writeToParcel and read back
 * through their own creators. A change to how Device or Snapshot parcel themselves therefore also
 * shifts every Event that contains them.
 */
package com.galdetix.android.vatak.datalayer.models.graphql.events

import android.os.Parcel
import android.os.Parcelable
import com.galdetix.android.vatak.datalayer.models.DataModel
import com.galdetix.android.vatak.datalayer.models.graphql.cameras.response.Device
import com.galdetix.android.vatak.presentationlayer.models.EventUIModel
import com.galdetix.android.vatak.presentationlayer.models.SnapshotUIModel
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.parcelableCreator

data class Event(
    @SerializedName("context")
    val context: String = "",
    @SerializedName("message")
    val message: String = "",
    @SerializedName("note")
    val note: String? = "",
    @SerializedName("witnesses")
    val witnesses: List<Device> = listOf(),
    @SerializedName("triggeredAt")
    val triggeredAt: String = "",
    @SerializedName("modifiedAt")
    val modifiedAt: String = "",
    @SerializedName("snapshots")
    val snapshots: List<Snapshot> = listOf()
) : Parcelable, DataModel<EventUIModel> {

    /**
     * Copies most fields across as they are, but modifiedAt becomes timeWhen and triggeredAt
     * becomes timeFrom. Each snapshot is reduced to its snapshot value, and each witness is
     * converted by its own toUIModel, with list order kept.
     */
    override fun toUIModel(): EventUIModel {
        return EventUIModel(
            context = context,
            message = message,
            timeWhen = modifiedAt,
            timeFrom = triggeredAt,
            note = note,
            snapshotModel = snapshots.map { SnapshotUIModel(it.snapshot) },
            device = witnesses.map { it.toUIModel() }
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(context)
        parcel.writeString(message)
        parcel.writeString(note)
        // The count is written before the items so the reader knows how many Device records to
        // consume; an empty list writes 0 and nothing else.
        parcel.writeInt(witnesses.size)
        for (device in witnesses) {
            device.writeToParcel(parcel, 0)
        }
        parcel.writeString(triggeredAt)
        parcel.writeString(modifiedAt)
        parcel.writeInt(snapshots.size)
        for (snapshot in snapshots) {
            snapshot.writeToParcel(parcel, 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Event> = object : Parcelable.Creator<Event> {
            override fun createFromParcel(`in`: Parcel): Event {
                // The !! reads assume that only note can be null, since context, message,
                // triggeredAt and modifiedAt are written from non-null properties.
                val context = `in`.readString()!!
                val message = `in`.readString()!!
                val note = `in`.readString()
                val witnessesSize = `in`.readInt()
                val witnesses = mutableListOf<Device>()
                for (i in 0 until witnessesSize) {
                    witnesses.add(parcelableCreator<Device>().createFromParcel(`in`))
                }
                val triggeredAt = `in`.readString()!!
                val modifiedAt = `in`.readString()!!
                val snapshotsSize = `in`.readInt()
                val snapshots = mutableListOf<Snapshot>()
                for (i in 0 until snapshotsSize) {
                    snapshots.add(Snapshot.CREATOR.createFromParcel(`in`))
                }
                return Event(
                    context = context,
                    message = message,
                    note = note,
                    witnesses = witnesses,
                    triggeredAt = triggeredAt,
                    modifiedAt = modifiedAt,
                    snapshots = snapshots
                )
            }

            override fun newArray(size: Int): Array<Event?> {
                return arrayOfNulls(size)
            }
        }
    }
}
