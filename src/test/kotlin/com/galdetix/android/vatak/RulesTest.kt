/*
 * Tests, without a server, the rules the plug-in's jobs rest on: how ApiResponse.create and
 * processError turn replies and exceptions into messages and codes, how MarkerManager picks marker
 * states, how the camera and event adapters filter and sort, and the date helpers. Robolectric
 * supplies the application context so adapters can inflate their rows. Adapter checks bind rows
 * one by one through shown instead of laying out a list.
 */
package com.galdetix.android.vatak

import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galdetix.android.maps.MapView
import com.galdetix.android.vatak.businesslayer.MarkerManager
import com.galdetix.android.vatak.datalayer.models.ExceptionModel
import com.galdetix.android.vatak.datalayer.network.ApiErrorResponse
import com.galdetix.android.vatak.datalayer.network.ApiResponse
import com.galdetix.android.vatak.datalayer.network.ApiSuccessEmptyResponse
import com.galdetix.android.vatak.datalayer.network.ApiSuccessResponse
import com.galdetix.android.vatak.extentions.difference
import com.galdetix.android.vatak.extentions.getSwappedTimestamp
import com.galdetix.android.vatak.extentions.isChangePasswordRequiredMessage
import com.galdetix.android.vatak.extentions.isVerificationRequiredMessage
import com.galdetix.android.vatak.extentions.processError
import com.galdetix.android.vatak.extentions.reformatDate
import com.galdetix.android.vatak.extentions.toISOString
import com.galdetix.android.vatak.presentationlayer.MarkerState
import com.galdetix.android.vatak.presentationlayer.adapter.CamerasAdapter
import com.galdetix.android.vatak.presentationlayer.adapter.EventsAdapter
import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel
import com.galdetix.android.vatak.presentationlayer.models.EventUIModel
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.IOException
import java.util.Calendar
import java.util.Date
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Response

/** The rules the jobs rest on: error shapes, marker states, list filters and sorts, date formats. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun json(text: String) = JsonParser.parseString(text).asJsonObject
    private fun errorBody(text: String) = text.toResponseBody("application/json".toMediaType())
    /**
     * The cast throws ClassCastException when the response was not classed as an error.
     */
    private fun failure(response: ApiResponse<JsonObject>) = (response as ApiErrorResponse).error.let { it.message to it.code }

    @Test
    fun apiResponseTellsSuccessFromEachErrorShape() {
        assertTrue(ApiResponse.create(Response.success(json("{\"data\":{}}"))) is ApiSuccessResponse)
        assertTrue(ApiResponse.create(Response.success(204, json("{}"))) is ApiSuccessEmptyResponse)
        // Every entry in the errors array is followed by a newline, so "a" and "b" become
        // "a\nb\n". The HTTP 200 status stays as the code.
        assertEquals("a\nb\n" to 200, failure(ApiResponse.create(Response.success(json("{\"errors\":[{\"message\":\"a\"},{\"message\":\"b\"}]}")))))
        assertEquals("bad" to 200, failure(ApiResponse.create(Response.success(json("{\"error\":{\"error\":\"bad\"}}")))))
        // For an HTTP error the raw body becomes the message, unparsed, with the status code.
        assertEquals("{\"error\":\"denied\"}" to 403, failure(ApiResponse.create(Response.error<JsonObject>(403, errorBody("{\"error\":\"denied\"}")))))
    }

    @Test
    fun httpErrorsKeepTheServersMessageAndCode() {
        // Wraps a Retrofit error response in an HttpException and maps it. The message comes from
        // an error string, a nested error object, a message field or a non-JSON body as it stands.
        // An empty body falls back to the status message, which Retrofit's Response.error sets to
        // "Response.error()".
        fun processed(code: Int, body: String) = HttpException(Response.error<Any>(code, errorBody(body))).processError().let { it.message to it.code }
        assertEquals("Session not verified" to 601, processed(601, "{\"error\":\"Session not verified\",\"code\":601}"))
        assertEquals("Password expired" to 600, processed(600, "{\"error\":{\"error\":\"Password expired\"}}"))
        assertEquals("try later" to 503, processed(503, "{\"message\":\"try later\"}"))
        assertEquals("plain text" to 500, processed(500, "plain text"))
        assertEquals("Response.error()" to 404, processed(404, ""))
        // The verification check matches the message text and also a text holding the code 601.
        assertTrue("Session not verified".isVerificationRequiredMessage() && "code 601".isVerificationRequiredMessage())
        assertTrue("Password expired".isChangePasswordRequiredMessage() && !"Password expired".isVerificationRequiredMessage())
    }

    @Test
    fun otherFailuresKeepTheirMessage() {
        val model = ExceptionModel("kept", 7)
        // An ExceptionModel is returned as the same object. Other exceptions keep their message,
        // or the class's simple name when the message is null.
        assertTrue(model.processError() === model)
        assertEquals("down", IOException("down").processError().message)
        assertEquals("IllegalStateException", IllegalStateException().processError().message)
    }

    /**
     * Gives the camera the requested number of events, each naming the camera's id as its device.
     * Their contexts e0, e1 and so on differ.
     */
    private fun camera(id: String, name: String, status: String, events: Int = 0) = DeviceUIModel(id = id, name = name, status = status,
        events = ArrayList(List(events) { EventUIModel(context = "e$it", device = listOf(DeviceUIModel(id = id))) }))

    @Test
    fun markerStatesFollowEventsThenStatus() {
        val manager = MarkerManager.getInstance(MapView(context))
        val busy = camera("1", "A", "OFF", events = 2)
        val normal = camera("2", "B", "NORMAL")
        val off = camera("3", "C", "ON")
        manager.setMarkersState(arrayListOf(busy, normal, off))
        assertEquals(mapOf(busy to MarkerState.ACTIVE, normal to MarkerState.NORMAL, off to MarkerState.OFFLINE), manager.markers.toMap())
        manager.openReadEvents(camera("1", "A", "OFF"))
        manager.openReadEvents(camera("3", "C", "ON"))
        assertEquals(MarkerState.NORMAL, manager.markers[busy])
        assertEquals(MarkerState.OFFLINE, manager.markers[off])
    }

    /** The texts of the rows an adapter binds, one row at a time. */
    private fun <H : RecyclerView.ViewHolder> shown(adapter: RecyclerView.Adapter<H>, textId: Int) = (0 until adapter.itemCount).map { position ->
        adapter.onCreateViewHolder(FrameLayout(context), 0).also { adapter.onBindViewHolder(it, position) }.itemView.findViewById<TextView>(textId).text.toString()
    }

    @Test
    fun cameraSearchIgnoresCaseAndSurvivesNewData() {
        val adapter = CamerasAdapter({}, {})
        fun shown() = shown(adapter, R.id.camera_name)
        adapter.setData(listOf(camera("1", "Main Gate", "NORMAL"), camera("2", "Parking", "NORMAL")))
        // "gAtE" matches "Main Gate" because case is ignored.
        adapter.filterCameras("gAtE")
        assertEquals(listOf("Main Gate"), shown())
        // New data is filtered by the search already set, so the added "Back gate" shows while
        // "Parking" stays hidden.
        adapter.setData(listOf(camera("1", "Main Gate", "NORMAL"), camera("3", "Back gate", "NORMAL"), camera("2", "Parking", "NORMAL")))
        assertEquals(listOf("Main Gate", "Back gate"), shown())
        adapter.updateEvents(listOf(EventUIModel(context = "x", device = listOf(DeviceUIModel(id = "3")))))
        // One event naming device 3 adds the count " (1)" to Back gate's row.
        assertEquals(listOf("Main Gate", "Back gate (1)"), shown())
        adapter.filterCameras("")
        // An empty search shows all three cameras again.
        assertEquals(3, adapter.itemCount)
    }

    @Test
    fun eventsSortByTimeTextAndByMessage() {
        val adapter = EventsAdapter({}, {})
        fun shown() = shown(adapter, R.id.event_name)
        fun event(message: String, from: String) = EventUIModel(context = message, message = message, timeFrom = from, timeWhen = from, device = listOf(DeviceUIModel(id = "1")))
        // Traced order: by time c at 09:00, b at 10:00, a at 11:00, so the earliest-first sort
        // gives c, b, a. By message it gives a, b, c.
        adapter.setData(listOf(event("b", "2026-12-17 10:00:00"), event("c", "2026-12-17 09:00:00"), event("a", "2026-12-17 11:00:00")))
        adapter.sortTimeAZ()
        assertEquals(listOf("c", "b", "a"), shown())
        adapter.sortTimeZA()
        assertEquals(listOf("a", "b", "c"), shown())
        adapter.sortNameAZ()
        assertEquals(listOf("a", "b", "c"), shown())
        adapter.sortNameZA()
        assertEquals(listOf("c", "b", "a"), shown())
    }

    @Test
    fun anEventWhoseCameraIsGoneStaysListedAndComparable() {
        val adapter = EventsAdapter({}, {})
        val event = EventUIModel(context = "e", message = "Lost", timeFrom = "2026-12-17 10:00:00", timeWhen = "2026-12-17 10:00:00",
            device = listOf(DeviceUIModel(id = "9")))
        adapter.setData(listOf(event))
        // Setting the same camera list twice, with no camera for the event's device 9, must keep
        // the event listed.
        adapter.setCameras(listOf(camera("1", "Main Gate", "NORMAL")))
        adapter.setCameras(listOf(camera("1", "Main Gate", "NORMAL")))
        assertEquals(listOf("Lost"), shown(adapter, R.id.event_name))
        // The two models share only their context, yet the set holds one, so they count as equal.
        assertEquals(1, setOf(event, EventUIModel(context = "e")).size)
    }

    @Test
    fun dateFormatsOfTheArchiveCalls() {
        // The date and time are kept, with an underscore between them and dashes between the time
        // parts.
        assertEquals("2021-03-05_14-07-09", "2021-03-05 14:07:09".reformatDate())
        assertEquals("2021-03-05_12-07-09", "2021-03-05 12:07:09".reformatDate())
        assertEquals("2021-03-04_10-05-06", "2021-03-04 10:05:06".reformatDate())
        // 86,400,000 ms is exactly one day after the epoch.
        assertEquals("1970-01-02T00:00:00", 86_400_000L.toISOString())
        // 3,725,000 ms is 3,725 s, which is 1 h 2 min 5 s.
        assertEquals("01:02:05", Date(3_725_000).difference(Date(0)))
        val calendar = Calendar.getInstance().apply { timeInMillis = 100_000 }
        // The shift is in seconds: 100,000 ms minus 20 × 1,000 gives 80,000. The calendar itself
        // is changed too, as the next line checks.
        assertEquals(80_000, calendar.getSwappedTimestamp(-20))
        assertEquals(80_000, calendar.timeInMillis)
    }
}
