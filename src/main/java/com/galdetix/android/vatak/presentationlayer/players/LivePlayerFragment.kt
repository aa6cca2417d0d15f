/*
 * Plays a device's live video in a dialog that can be dismissed, with overlay controls that hide
 * on a timer and a list of the device's events. The device model comes in the arguments under
 * ARG_OBJECT. onViewCreated reads it, fills the events adapter, wires the controls and then starts
 * the live stream by the device id. The shared handler, the isVideoPlaying flag and the video
 * calls come from PlayerBaseFragment; this class overrides its hooks for loading, errors, preview
 * and play/pause state. Tapping an event releases the live video and opens the archive player for
 * that event in place of this dialog.
 */
package com.galdetix.android.vatak.presentationlayer.players

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galdetix.android.vatak.R
import com.galdetix.android.vatak.extentions.remove
import com.galdetix.android.vatak.extentions.show
import com.galdetix.android.vatak.extentions.showWarning
import com.galdetix.android.vatak.presentationlayer.base.PlayerBaseFragment
import com.galdetix.android.vatak.presentationlayer.events.EventsCallback
import com.galdetix.android.vatak.presentationlayer.events.MarkEventFragment
import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel
import com.galdetix.android.vatak.presentationlayer.models.EventUIModel

import java.io.InputStream

/**
 * The optional context is used both to inflate the layout and to build the adapter. Because the
 * only constructor parameter has a default, a no-argument constructor also exists; an instance
 * built that way falls back to requireContext().
 */
class LivePlayerFragment(
    private val layoutContext: Context? = null
) : PlayerBaseFragment(), EventsCallback {

    /**
     * Null until onViewCreated reads it from the arguments, and stays null if the bundle has no
     * device. The event click reads it later to pass the camera to the archive player.
     */
    private var objectItem: DeviceUIModel? = null

    // Opening an event stops the live stream and switches to the archive player
    private val eventsAdapter: EventsAdapter by lazy { EventsAdapter(layoutContext ?: requireContext()) { event ->
        releaseVideo()
        handler.postDelayed({
            ArchivePlayerFragment.newInstance(layoutContext ?: requireContext(), bundleOf(
                ArchivePlayerFragment.ARG_EVENT to event,
                ArchivePlayerFragment.ARG_CAMERA to objectItem
            ))
                .show(requireActivity().supportFragmentManager, "cameras")
            // Dismisses only after the archive player has been shown. The state-loss variant still
            // dismisses after the activity has saved its state.
            dismissAllowingStateLoss()
        }, 500)
    } }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The layout is inflated from the context passed to the constructor, not from the given
        // inflater; a fragment that the system re-creates has none and uses its own. There is no
        // parent, so the root's layout params are not resolved against the container.
        return LayoutInflater.from(layoutContext ?: requireContext()).inflate(R.layout.fragment_play_live, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read before initViews and the adapter click need it.
        objectItem = arguments?.getParcelable(ARG_OBJECT)
        // A missing device or event list gives an empty list.
        eventsAdapter.setData(objectItem?.events ?: arrayListOf())
        initViews(objectItem)

        // With no device, loading is started with an empty id.
        loadLiveVideo(objectItem?.id ?: "")
    }

    override fun onResume() {
        super.onResume()
        // Playback resumes here only when the flag says the video was playing.
        if (isVideoPlaying) {
            resumeVideo()
        }
    }

    /**
     * The parameter shadows the field of the same name and receives the same value.
     */
    private fun initViews(objectItem: DeviceUIModel?) {
        showControls()

        // The list is attached here but stays hidden until the events button is tapped.
        requireView().findViewById<RecyclerView>(R.id.events_recycler).apply {
            adapter = eventsAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }

        requireView().findViewById<ImageView>(R.id.play_button).setOnClickListener {
            setStatePlaying()
            resumeVideo()
        }
        requireView().findViewById<ImageView>(R.id.pause_button).setOnClickListener {
            setStatePause()
            pauseVideo()
        }
        requireView().findViewById<ImageView>(R.id.rewind_button).setOnClickListener {
            // Rewinding and replay only act when a device is present.
            objectItem?.let { safeObject ->
                showDateTimePicker(safeObject)
            }
        }
        requireView().findViewById<ImageView>(R.id.send_event_button).setOnClickListener {
            // The id may be null here, and it is sent under MarkEventFragment.ARG_OBJECT.
            MarkEventFragment.newInstance(bundleOf(
                MarkEventFragment.ARG_OBJECT to objectItem?.id
            ), this).show(childFragmentManager, "cameras")
        }
        requireView().findViewById<ImageView>(R.id.close_button).setOnClickListener {
            releaseVideo()
            dismissAllowingStateLoss()
        }

        requireView().findViewById<ImageView>(R.id.replay_button).setOnClickListener {
            objectItem?.let { safeObject ->
                replayBackVideo(safeObject)
            }
        }

        // A null name or description leaves the layout's own text in place.
        objectItem?.name?.let { name ->
            requireView().findViewById<TextView>(R.id.title_text_view).text = name
        }

        objectItem?.description?.let { description ->
            requireView().findViewById<TextView>(R.id.description_text_view).text = description
        }

        // Tapping the video area brings the overlay back and starts a new hide timer.
        provideContainer().setOnClickListener {
            showControls()
        }

        requireView().findViewById<ImageView>(R.id.events_button).setOnClickListener {
            // The list is only made visible here; showControls never shows it, and hideControls
            // removes it again.
            requireView().findViewById<RecyclerView>(R.id.events_recycler)?.let { recycler ->
                recycler.show()
            }
        }

    }

    override fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).show()
    }

    override fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.progressBar).remove()
    }

    /**
     * Both play and pause are removed here. showControls restores exactly one of them.
     */
    override fun hideControls() {
        requireView().findViewById<ImageView>(R.id.play_button)?.remove()
        requireView().findViewById<ImageView>(R.id.pause_button)?.remove()
        requireView().findViewById<ImageView>(R.id.rewind_button)?.remove()
        requireView().findViewById<ImageView>(R.id.send_event_button)?.remove()
        requireView().findViewById<ImageView>(R.id.close_button)?.remove()
        requireView().findViewById<ImageView>(R.id.indicator)?.remove()
        requireView().findViewById<TextView>(R.id.title_text_view)?.remove()
        requireView().findViewById<TextView>(R.id.description_text_view)?.remove()
        requireView().findViewById<ImageView>(R.id.replay_button)?.remove()
        requireView().findViewById<ImageView>(R.id.events_button)?.remove()
        requireView().findViewById<RecyclerView>(R.id.events_recycler)?.remove()
    }

    /**
     * Each call posts another hide callback without removing earlier ones. The overlay therefore
     * hides when the oldest pending callback runs, which can be sooner than TIME_TO_HIDE after the
     * latest tap.
     */
    override fun showControls() {
        setTimerToHide()

        requireView().findViewById<ImageView>(R.id.rewind_button)?.show()
        requireView().findViewById<ImageView>(R.id.send_event_button)?.show()
        requireView().findViewById<ImageView>(R.id.close_button)?.show()
        requireView().findViewById<ImageView>(R.id.indicator)?.show()
        requireView().findViewById<TextView>(R.id.title_text_view)?.show()
        requireView().findViewById<TextView>(R.id.description_text_view)?.show()
        requireView().findViewById<ImageView>(R.id.replay_button)?.show()
        requireView().findViewById<ImageView>(R.id.events_button)?.show()

        // The button shown is chosen from the current flag, so that only play or only pause is
        // visible.
        if (isVideoPlaying) {
            setStatePlaying()
        } else {
            setStatePause()
        }
    }

    override fun provideContainer(): FrameLayout {
        return requireView().findViewById<FrameLayout>(R.id.container)
    }

    override fun setStatePlaying() {
        requireView().findViewById<ImageView>(R.id.pause_button)?.show()
        requireView().findViewById<ImageView>(R.id.play_button)?.remove()
    }

    override fun setStatePause() {
        requireView().findViewById<ImageView>(R.id.pause_button)?.remove()
        requireView().findViewById<ImageView>(R.id.play_button)?.show()
    }

    override fun setTimerToHide() {
        handler.postDelayed({
            hideControls()
        }, TIME_TO_HIDE)
    }

    override fun handleError(message: String) {
        requireContext().showWarning(message)
    }

    /**
     * The bitmap is decoded straight from the stream. BitmapFactory returns null on undecodable
     * data, which clears the image.
     */
    override fun previewLoaded(stream: InputStream) {
        val previewImage = requireView().findViewById<ImageView>(R.id.preview_image)
        previewImage?.setImageBitmap(BitmapFactory.decodeStream(stream))

        // The preview is removed TIME_TO_HIDE after it arrives, whether or not playback has
        // started.
        handler.postDelayed({
            requireView().findViewById<ImageView>(R.id.preview_image)?.remove()
        }, TIME_TO_HIDE)
    }

    /**
     * Creating an event changes nothing here. The list is refreshed through onEventUpdated
     * instead.
     */
    override fun onEventCreated(event: EventUIModel) {
        // do nothing
    }

    /**
     * Replaces the adapter's data with the full list that was passed in.
     */
    override fun onEventUpdated(events: List<EventUIModel>) {
        eventsAdapter.setData(events)
    }

    companion object {

        /**
         * Key under which the DeviceUIModel is read from the arguments.
         */
        const val ARG_OBJECT = "LivePlayerFragment.object"

        /**
         * Callers must put the device under ARG_OBJECT in the bundle. The context is kept for
         * inflating the layout.
         */
        fun newInstance(context: Context, bundle: Bundle) =
            LivePlayerFragment(context).apply {
                arguments = bundle
            }
    }
}
