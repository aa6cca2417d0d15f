/*
 * Builds the JSON body for the getEvents GraphQL call: Gson writes operationName, the query text
 * and a variables object whose filter key feeds the query's $filter argument of type
 * AuditEntryFilter!. Because every field has a default, EventRequests() alone is a complete
 * request for entries inside EventRequestsFilter's default time window.
 */
package com.galdetix.android.vatak.datalayer.models.graphql.events

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EventRequests(
    @SerializedName("operationName")
    val name: String = "getEvents",
    @SerializedName("query")
    val query: String = "query getEvents(\$filter: AuditEntryFilter!) {\n" +
            "  auditEntries(filter: \$filter) {\n" +
            "    message\n" +
            "    triggeredAt\n" +
            "    modifiedAt\n" +
            "    note\n" +
            "    snapshots {\n" +
            "      snapshot\n" +
            "    }\n" +
            "    witnesses {\n" +
            "      id\n" +
            "      name\n" +
            "      type\n" +
            "    }\n" +
            "  }\n" +
            "}",
    @SerializedName("variables")
    val variables: EventRequestsVars = EventRequestsVars(EventRequestsFilter())
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(query)
        // The variables are written inline with no marker of their own, so createFromParcel must
        // read them last, after the two strings.
        variables.writeToParcel(parcel, 0)
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<EventRequests> = object : Parcelable.Creator<EventRequests> {
            override fun createFromParcel(`in`: Parcel): EventRequests {
                return EventRequests(
                    name = `in`.readString()!!,
                    query = `in`.readString()!!,
                    variables = EventRequestsVars.CREATOR.createFromParcel(`in`)
                )
            }

            override fun newArray(size: Int): Array<EventRequests?> {
                return arrayOfNulls(size)
            }
        }
    }

}
