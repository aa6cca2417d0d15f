/*
 * Base dialog screen for video playback. Subclasses supply a container and the UI state hooks;
 * this class adds a drawing view sized from the display metrics, binds a MediaPlayer to it, and
 * asks DevicesFlow for live, archive, replay and preview sources. Each request reports back
 * through a success callback and an error callback. On success for a stream request, the
 * authorization id is appended to the returned URL and passed to playVideo, which starts the
 * player and then calls setStatePlaying and setTimerToHide. A shared Calendar carries the chosen
 * archive time from the date picker to the time picker and on to replayBackVideo.
 */
package com.galdetix.android.vatak.presentationlayer.base

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateFormat
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.DatePicker
import android.widget.FrameLayout
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import com.galdetix.android.vatak.R
import com.galdetix.android.vatak.businesslayer.DevicesFlow
import com.galdetix.android.vatak.constants.MIN_DAYS_TO_SHOW_EVENT
import com.galdetix.android.vatak.extentions.showWarning
import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel
import com.galdetix.android.vatak.presentationlayer.models.EventUIModel
import com.galdetix.android.vatak.presentationlayer.models.MediaUIModel
import com.galdetix.android.vatak.presentationlayer.objects.CamerasDropDownReceiver
import com.galdetix.android.vatak.utils.Utl
import com.galdetix.coremap.log.Log
import com.alvotro.MediaPlayer
import java.io.InputStream
import java.util.Calendar
import java.util.concurrent.TimeUnit

abstract class PlayerBaseFragment: DialogFragment(), DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    /**
     * Device picked in showDateTimePicker; onTimeSet reads its id when it requests the archive.
     */
    private var objectItem: DeviceUIModel? = null
    /**
     * Assigned in onAttach because it needs a Context, so the load methods that use it must not
     * run before attach.
     */
    private lateinit var deviceManager: DevicesFlow
    /**
     * Created in initPlayerView and cleared by releaseVideo; every player call is a safe call, so
     * each one does nothing while this is null.
     */
    private var player: MediaPlayer? = null
    /**
     * Starts at the time the fragment was created; the date picker, time picker and replay step
     * all change it in place.
     */
    private val calendar = Calendar.getInstance()

    /**
     * Runs the delayed work on the player's views, and drops what is still pending when the view is
     * destroyed.
     */
    protected val handler = Handler(Looper.getMainLooper())

    /**
     * Only this class changes it: true when play is attempted or resume succeeds, false on pause,
     * release, or a play or resume that throws.
     */
    protected var isVideoPlaying = false
        private set

    companion object {
        const val TIME_TO_HIDE = 5000L
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        deviceManager = DevicesFlow(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeCamera)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // provideContainer is called here, so subclasses must be able to return their container
        // from the view just created.
        initPlayerView(provideContainer())
    }

    override fun onDestroyView() {
        // The player is stopped before the view goes, and removing callbacks with a null token
        // drops every pending runnable and message on this handler.
        releaseVideo()
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onPause() {
        pauseVideo()
        super.onPause()
    }

    abstract fun setTimerToHide()
    abstract fun showControls()
    abstract fun hideControls()
    abstract fun setStatePlaying()
    abstract fun setStatePause()
    abstract fun showLoading()
    abstract fun hideLoading()
    abstract fun previewLoaded(stream: InputStream)
    abstract fun provideContainer(): FrameLayout
    abstract fun handleError(message: String)

    /**
     * A media item is played straight from its URL, while an event item first needs an archive
     * request. If both arguments are null, this throws IllegalArgumentException.
     */
    protected fun loadArchiveVideo(
        mediaItem: MediaUIModel?,
        eventItem: EventUIModel?
    ) {
        if (mediaItem != null) {
            playVideo(mediaItem.url + "&authorizationid=" + mediaItem.authid)
        } else if (eventItem != null) {
            loadArchiveVideo(eventItem)
        } else {
            throw IllegalArgumentException("Nothing to play")
        }
    }

    protected fun loadPreview(
        objectId: String?,
        eventItem: EventUIModel?
    ) {
        // A non-empty object id wins over the event. For an event, the snapshot of its first
        // device is used, so an event with no devices makes first() throw.
        if (objectId != null && objectId.length > 0) {
            deviceManager.getSnapshot(objectId, {
                previewLoaded(it)
            }, {

            })
        } else if (eventItem != null) {
            deviceManager.getSnapshot(eventItem.device.first().id, {
                previewLoaded(it)
            }, {

            })
        } else {
            throw IllegalArgumentException("Nothing to play")
        }
    }

    /**
     * On failure a warning is shown and the dialog is closed with dismissAllowingStateLoss, which
     * does not throw if state was already saved.
     */
    protected fun loadLiveVideo(objectId: String) {
        showLoading()
        deviceManager.getLive(objectId, {
            playVideo(it.url + "&authorizationid=" + it.authid)
            hideLoading()
        }, {
            context?.showWarning(it)
            dismissAllowingStateLoss()
            hideLoading()

        })
    }

    /**
     * Requests the archive of the event's first device between its timeFrom and timeWhen.
     */
    private fun loadArchiveVideo(eventItem: EventUIModel) {
        showLoading()
        val deviceManager = DevicesFlow(requireActivity())
        deviceManager.getArchive(
            eventItem.device.first().id,
            eventItem.timeFrom, eventItem.timeWhen, {
                playVideo(it.url + "&authorizationid=" + it.authid)
                hideLoading()
            },
            {
                context?.showWarning(it)
                hideLoading()
                dismissAllowingStateLoss()
            })
    }

    /**
     * Requests the archive from timeFrom with no end time; success and failure are handled as in
     * the event overload.
     */
    protected fun loadArchiveVideo(objectId: String, timeFrom: Long) {
        showLoading()
        deviceManager.getArchive(
            objectId,
            timeFrom, {
                playVideo(it.url + "&authorizationid=" + it.authid)
                hideLoading()
            },
            {
                context?.showWarning(it)
                hideLoading()
                dismissAllowingStateLoss()
            })
    }

    /**
     * The flag is set before play so that a thrown exception can reset it. The UI hooks run only
     * if play returns normally, and with no player they still run with the state marked playing.
     */
    private fun playVideo(strToPlay: String) {
        try {
            this.isVideoPlaying = true
            player?.play(strToPlay)
            setStatePlaying()
            setTimerToHide()
        } catch (e: Exception) {
            this.isVideoPlaying = false
            context?.showWarning(e.message ?: "Playing Video Url error occurred")
            Log.e(
                CamerasDropDownReceiver.TAG,
                e.message ?: "Playing Video Url error occured "
            )
        }
    }

    protected fun pauseVideo() {
        // Cleared before trying, so the flag reads false even if pause throws.
        this.isVideoPlaying = false
        try {
            player?.pause()
        } catch (e: Exception) {
            context?.showWarning(e.message ?: "Playing Video Url error occurred")
            Log.e(
                CamerasDropDownReceiver.TAG,
                e.message ?: "Playing Video Url error occured "
            )
        }
    }

    /**
     * Unlike pause, the flag becomes true only after resume returns.
     */
    protected fun resumeVideo() {
        try {
            player?.resume()
            this.isVideoPlaying = true
        } catch (e: Exception) {
            this.isVideoPlaying = false
            context?.showWarning(e.message ?: "Playing Video Url error occurred")
            Log.e(
                CamerasDropDownReceiver.TAG,
                e.message ?: "Playing Video Url error occured "
            )
        }
    }

    /**
     * player is nulled only if stop returns normally, so a stop that throws leaves the old player
     * in place.
     */
    fun releaseVideo() {
        this.isVideoPlaying = false
        try {
            player?.stop()
            player = null
        } catch (e: Exception) {
            context?.showWarning(e.message ?: "Playing Video Url error occurred")
            Log.e(
                CamerasDropDownReceiver.TAG,
                e.message ?: "Playing Video Url error occured "
            )
        }
    }

    /**
     * Opens the date picker at the shared calendar's date; the pick flows to onDateSet, then
     * onTimeSet, which requests the archive.
     */
    protected fun showDateTimePicker(item: DeviceUIModel) {
        objectItem = item
        val datePickerDialog =
            DatePickerDialog(
                requireActivity(),
                this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
            )
        val datePicker = datePickerDialog.datePicker
        // The earliest selectable date is 5 days before now.
        datePicker.minDate = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(MIN_DAYS_TO_SHOW_EVENT)
        datePickerDialog.show()
    }

    protected fun replayBackVideo(item: DeviceUIModel) {
        // With no player this throws before the calendar is changed.
        val playingTime = player?.timeSecond?.toInt() ?: throw NullPointerException()
        // The shared calendar holds the time the stream started at (the opening time of a live
        // stream, else the picked or replayed time): it is moved on by the elapsed play time and
        // back 15 s, to the start of the replayed stream. For example, 40 s played moves it on 25 s.
        calendar.add(Calendar.SECOND, playingTime)
        calendar.add(Calendar.SECOND, -15)
        // Failures here go to the subclass's handleError instead of showing a warning and
        // dismissing the dialog.
        deviceManager.getArchiveVideo(item.id, calendar.time.time, {
            playVideo(it.url + "&authorizationid=" + it.authid)
        },
            { errorMessage ->
                handleError(errorMessage)
            })
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // Only the date changes; hour and minute stay as they were and seed the time picker.
        calendar.set(year, month, dayOfMonth)
        TimePickerDialog(
            requireActivity(),
            this,
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            DateFormat.is24HourFormat(requireActivity())
        ).show()
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        // Seconds and milliseconds are not reset, so they carry over from the calendar's earlier
        // value. For example, picking 10:30 when it held 09:12:47 requests 10:30:47.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
        calendar.set(Calendar.MINUTE, minute)
        deviceManager.getArchiveVideo(objectItem?.id ?: "122", calendar.time.time, {
            playVideo(it.url + "&authorizationid=" + it.authid)
        },
            { errorMessage ->
                handleError(errorMessage)
            })
    }

    private fun initPlayerView(container: FrameLayout) {
        val displayMetrics = DisplayMetrics()

        val windowManager: WindowManager = requireActivity().windowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // One pixel is taken off each dimension; for example, a 1080 by 2340 display gives a 1079
        // by 2339 panel.
        val height = displayMetrics.heightPixels - 1
        val width = displayMetrics.widthPixels - 1
        val draw = DrawPanel(
            context = requireContext(),
            headerHeigh = if(this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                Utl.convertDpToPixel(64f, requireContext()).toInt()
            } else {
                0
            },
            screenHeigh = height,
            screenWidth = width
        )
        val panelParams = FrameLayout.LayoutParams(width, height, Gravity.CENTER)
        panelParams.gravity = Gravity.CENTER
        draw.layoutParams = panelParams
        // The player is built around this view and paints into it through DrawPanel.onDraw.
        player = MediaPlayer(draw)
        container.addView(draw)
    }

    /**
     * View that clears to black on each draw and lets the fragment's player paint over it, passing
     * the header height and panel size.
     */
    protected inner class DrawPanel(
        context: Context,
        private val headerHeigh: Int,
        private val screenWidth: Int,
        private val screenHeigh: Int
    ) : View(context) {

        override fun onDraw(canvas: Canvas) {
            canvas.drawColor(android.graphics.Color.BLACK)
            // Reads the fragment's current player on every draw, so once releaseVideo has nulled
            // it only black is drawn.
            this@PlayerBaseFragment.player?.paint(canvas, headerHeigh, screenWidth, screenHeigh)
        }
    }
}
