/*
 * Wraps device, camera, event, live, archive and snapshot requests as callback-style calls backed
 * by coroutines. Most public methods launch work in the inherited mScope on Dispatchers.IO, with
 * an exception handler from gerErrorHandler built around the caller's onFail, so a thrown
 * exception goes to onFail instead of the success path. The fetching itself is handed to loader
 * objects, inherited helpers or the inherited repository. Only the two-String getArchive switches
 * to Dispatchers.Main itself before calling onSuccess. Every method returns at once, and results
 * arrive later through the callbacks.
 */
package com.galdetix.android.vatak.businesslayer

import android.content.Context
import com.galdetix.android.vatak.constants.DATE_TIME_FORMAT_ISO_UTC_T
import com.galdetix.android.vatak.constants.DEFAULT_VIDEO_RETURN_TYPE
import com.galdetix.android.vatak.extentions.reformatDate
import com.galdetix.android.vatak.extentions.timestampToString
import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel
import com.galdetix.android.vatak.presentationlayer.models.EventUIModel
import com.galdetix.android.vatak.presentationlayer.models.MediaUIModel
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DevicesFlow(var context: Context) : AuthFlow(
    context
) {
    /**
     * Holds epoch milliseconds and starts at the time the instance is constructed.
     */
    var lastUpdateTime = System.currentTimeMillis()

    fun getLastObjectEvents(
        devices: List<DeviceUIModel>,
        timeFrom: Long,
        timeTo: Long,
        count: Int = 15,
        onSuccess: ((List<EventUIModel>) -> Unit),
        onFail: ((String) -> Unit)
    ) {
        // An empty device list returns before any coroutine starts, so neither onSuccess nor
        // onFail is ever called in that case.
        if (devices.isEmpty()) {
            return
        }
        // The handler is part of the coroutine context, so an exception thrown by
        // fetchLastObjectEvents is passed to lastObjectEventsFailHandler, which wraps onFail.
        mScope.launch(Dispatchers.IO + gerErrorHandler(lastObjectEventsFailHandler( onFail))) {
            fetchLastObjectEvents(
                devices,
                timeFrom,
                timeTo,
                count,
                onSuccess
            )
        }
    }

    fun sendEvent(objid: String, message: String, onSuccess: (EventUIModel) -> Unit, onFail: (String) -> Unit) {
        mScope.launch(Dispatchers.IO + gerErrorHandler(DevicesFlowSendEventOnFail( onFail))) {
            // This three-argument call cannot resolve to the enclosing four-argument sendEvent, so
            // it targets a different overload and is not recursion.
            sendEvent(objid, message, onSuccess)
        }
    }

    fun getCameras(
        onSuccess: ((ArrayList<DeviceUIModel>) -> Unit),
        onFail: ((String) -> Unit)
    ) {
        mScope.launch(Dispatchers.IO + gerErrorHandler(CamerasErrorHandler( onFail))) {
            // loadCameras supplies its result as it; CamerasDelivery pairs that result with
            // onSuccess, and the trailing () invokes it.
            loadCameras { CamerasDelivery(onSuccess, it)() }
        }
    }

    fun getLive(objectId: String, onSuccess: ((MediaUIModel) -> Unit), onFail: ((String) -> Unit)) {
        mScope.launch(Dispatchers.IO + gerErrorHandler(liveFailHandler( onFail))) {
            fetchLive(objectId, onSuccess)
        }
    }

    fun getArchiveVideo(
        objectId: String,
        timeFrom: Long,
        onSuccess: ((MediaUIModel) -> Unit),
        onFail: ((String) -> Unit)
    ) {
        mScope.launch(Dispatchers.IO + gerErrorHandler(ArchiveVideoErrorHandler( onFail))) {
            // The loader is built with this DevicesFlow and the request values, then run at once
            // through its invoke operator.
            ArchiveVideoLoader(this@DevicesFlow, objectId, timeFrom, onSuccess)()
        }
    }

    fun getArchive(
        objectId: String, timeFrom: String, timeTo: String, onSuccess: ((MediaUIModel) -> Unit),
        onFail: ((String) -> Unit)
    ) {
        // Only the exception message reaches onFail.
        mScope.launch(Dispatchers.IO + gerErrorHandler {
            onFail(it.message)
        }) {
            // ISO timestamps contain a 'T' separator and need an explicit source format
            val result = repository.getArchiveMedia(
                objectId, DEFAULT_VIDEO_RETURN_TYPE,
                if (timeFrom.contains("T", true)) {
                    // Converts the ISO form into the underscore-separated form, e.g.
                    // "2021-03-05T14:07:09.000" becomes "2021-03-05_14-07-09".
                    timeFrom.reformatDate(
                        DATE_TIME_FORMAT_ISO_UTC_T,
                        "yyyy-MM-dd_HH-mm-ss"
                    )
                } else {
                    // Input without a 'T' uses reformatDate's default source and target formats.
                    timeFrom.reformatDate()
                }, null
            )
            // The callback runs on the main dispatcher, and a null result calls neither onSuccess
            // nor onFail.
            withContext(Dispatchers.Main) {
                if (result != null) {
                    onSuccess(result)

                }
            }
        }
    }
    /**
     * Takes a start time that is already formatted and has no end time, unlike the overload above.
     */
    fun getArchive(
        objectId: String, timeFrom: String, onSuccess: ((MediaUIModel) -> Unit),
        onFail: ((String) -> Unit)
    ) {
        mScope.launch(Dispatchers.IO + gerErrorHandler {
            onFail(it.message)
        }) {
           ArchiveMediaLoader(this@DevicesFlow, objectId, timeFrom, onSuccess)()
        }
    }

    fun getArchive(
        objectId: String,
        timeFrom: Long,
        onSuccess: ((MediaUIModel) -> Unit),
        onFail: ((String) -> Unit)
    ) {
        // Formats epoch milliseconds as "yyyy-MM-dd_HH-mm-ss" and hands off to the String
        // overload, so both inputs go through ArchiveMediaLoader.
        getArchive(
            objectId,
            timeFrom.timestampToString(
                "yyyy-MM-dd_HH-mm-ss"
            ), onSuccess, onFail
        )
    }

    fun getSnapshot(objectId: String, onSuccess: ((InputStream) -> Unit), onFail: ((String) -> Unit)) {
        mScope.launch(Dispatchers.IO + gerErrorHandler(DevicesFlowGetSnapshotOnFail( onFail))) {
            // The two-argument call resolves to another getSnapshot overload, not to this
            // three-argument method.
            getSnapshot(objectId,onSuccess)
        }
    }

    /**
     * devices defaults to an empty list, and no empty check is made here, so ArchiveEventsLoader
     * still runs with no devices.
     */
    fun getArchiveEvents(
        devices: List<DeviceUIModel> = emptyList(),
        millisecondsFrom: Long,
        count: Int,
        onSuccess: ((List<EventUIModel>) -> Unit),
        onFail: ((String) -> Unit)
    ) {
        mScope.launch(Dispatchers.IO + gerErrorHandler(ArchiveEventsErrorHandler( onFail))) {
            ArchiveEventsLoader(this@DevicesFlow, devices, millisecondsFrom, count, onSuccess)()
        }

    }

    fun getObject(objid: String, onSuccess: ((DeviceUIModel) -> Unit), onFail: ((String) -> Unit)) {
        mScope.launch(Dispatchers.IO + gerErrorHandler(DevicesFlowGetObjectOnFail( onFail))) {
            // As with getSnapshot, the two-argument call resolves to a different getObject
            // overload.
            getObject(objid,onSuccess)
        }
    }

}
