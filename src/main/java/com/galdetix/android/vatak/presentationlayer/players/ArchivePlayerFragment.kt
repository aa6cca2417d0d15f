/*
 * Plays back an archived recording in a dismissable player screen. onViewCreated reads the camera,
 * event and media from the arguments, wires the buttons, title and description, and then passes
 * media and event to the base class's loadArchiveVideo. Controls appear on creation and on each
 * tap on the container. Each showControls call also posts hideControls on the shared handler after
 * TIME_TO_HIDE. The play and pause buttons take turns being visible, chosen from isVideoPlaying.
 * The live button swaps this screen for a LivePlayerFragment on the same camera.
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
import com.galdetix.android.vatak.R
import com.galdetix.android.vatak.extentions.remove
import com.galdetix.android.vatak.extentions.show
import com.galdetix.android.vatak.extentions.showWarning
import com.galdetix.android.vatak.presentationlayer.base.PlayerBaseFragment
import com.galdetix.android.vatak.presentationlayer.events.EventsCallback
import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel
import com.galdetix.android.vatak.presentationlayer.models.EventUIModel
import com.galdetix.android.vatak.presentationlayer.models.MediaUIModel
import java.io.InputStream

/**
 * Views are inflated from layoutContext rather than the host's inflater; a fragment that the system
 * re-creates has none and uses its own context. Each argument is read by its ARG_* key and may be
 * absent.
 */
class ArchivePlayerFragment(val layoutContext: Context? = null) : PlayerBaseFragment(), EventsCallback {

    companion object {

        const val ARG_CAMERA = "ArchivePlayerFragment.camera"
        const val ARG_EVENT = "ArchivePlayerFragment.event"
        const val ARG_MEDIA = "ArchivePlayerFragment.media"
        const val ARG_EVENT_LIST = "ArchivePlayerFragment.list"

        /**
         * The given context becomes layoutContext; the bundle should carry values under the ARG_*
         * keys below.
         */
        fun newInstance(context: Context, bundle: Bundle): ArchivePlayerFragment {
            val fragment = ArchivePlayerFragment(context)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Because the root is null and nothing is attached, the layout's own root layout_*
        // attributes are ignored, and the base fragment places the returned view.
        return LayoutInflater.from(layoutContext ?: requireContext()).inflate(R.layout.fragment_play_archive, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any of these is null when its key is absent or arguments were never set, and every later
        // use tolerates that.
        val event = arguments?.getParcelable<EventUIModel>(ARG_EVENT)
        val media = arguments?.getParcelable<MediaUIModel>(ARG_MEDIA)
        val camera = arguments?.getParcelable<DeviceUIModel>(ARG_CAMERA)
        val events = arguments?.getParcelableArrayList<EventUIModel>(ARG_EVENT_LIST)
        // Views are wired before loading starts, so the loading and preview callbacks can find
        // their views.
        initViews(camera, event, events)
        loadArchiveVideo(media,event)
    }

    override fun onResume() {
        super.onResume()
        // Only a video that was playing when the fragment paused is resumed, so a user's pause
        // survives leaving and returning.
        if(isVideoPlaying){
            resumeVideo()
        }
    }

    private fun initViews(camera: DeviceUIModel?, event: EventUIModel?, events: ArrayList<EventUIModel>?) {
        showControls()

        requireView().findViewById<ImageView>(R.id.play_button).setOnClickListener {
            setStatePlaying()
            resumeVideo()
        }

        requireView().findViewById<ImageView>(R.id.pause_button).setOnClickListener {
            setStatePause()
            pauseVideo()
        }

        // Rewind and replay do nothing when no camera was passed.
        requireView().findViewById<ImageView>(R.id.rewind_button).setOnClickListener {
            if (camera != null) {
                showDateTimePicker(camera)
            }
        }

        requireView().findViewById<ImageView>(R.id.replay_button).setOnClickListener {
            if (camera != null) {
                replayBackVideo(camera)
            }
        }

        requireView().findViewById<ImageView>(R.id.live_button).setOnClickListener {
            releaseVideo()
            // The new fragment is opened 500 ms after releaseVideo. The camera goes into its
            // arguments even when null. This fragment is dismissed right after the other is shown.
            handler.postDelayed({
                val args = Bundle().apply {
                    putParcelable(LivePlayerFragment.ARG_OBJECT, camera)
                }
                val fragment = LivePlayerFragment.newInstance(layoutContext ?: requireContext(), args)
                fragment.show(requireActivity().supportFragmentManager, "cameras")
                dismissAllowingStateLoss()
            }, 500)
        }

        requireView().findViewById<ImageView>(R.id.close_button).setOnClickListener {
            releaseVideo()
            dismissAllowingStateLoss()
        }

        // The title changes only when both the camera and its name are present; otherwise the
        // layout's text stays.
        if (camera != null) {
            camera.name?.let {cameraName ->
                requireView().findViewById<TextView>(R.id.title_text_view).text = cameraName
            }
        }

        if (event != null) {
            // Only timeFrom is checked for emptiness, but both times are split. A value with no
            // space splits into a single piece, so index 1 throws and the catch block retries on
            // "T". A value with neither separator throws again from the catch block.
            if (event.timeFrom.isNotEmpty()) {
                // Times come either space-separated or in "T"-separated form
                requireView().findViewById<TextView>(R.id.description_text_view).text =
                    try {
                        "${event.id}: ${event.message}\n" +
                                event.timeFrom.split(" ")[1] + " - " +
                                event.timeWhen.split(" ")[1]
                    } catch (error: Exception) {
                        "${event.id}: ${event.message}\n" +
                                event.timeFrom.split("T")[1] + " - " +
                                event.timeWhen.split("T")[1]

                    }
            }
        }
        // A tap anywhere on the video area re-shows the controls and posts another hide timer.
        provideContainer().setOnClickListener {
            showControls()
        }
    }

    override fun showLoading() {
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.show()
    }

    override fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.progressBar)?.remove()
    }

    /**
     * Both play and pause are removed here, along with the spinner, so all controls vanish
     * together. showControls brings back only one of the pair.
     */
    override fun hideControls() {
        requireView().findViewById<ImageView>(R.id.play_button)?.remove()
        requireView().findViewById<ImageView>(R.id.pause_button)?.remove()
        requireView().findViewById<ImageView>(R.id.rewind_button)?.remove()
        requireView().findViewById<ImageView>(R.id.live_button)?.remove()
        requireView().findViewById<ImageView>(R.id.close_button)?.remove()
        requireView().findViewById<ImageView>(R.id.indicator)?.remove()
        requireView().findViewById<TextView>(R.id.title_text_view)?.remove()
        requireView().findViewById<TextView>(R.id.description_text_view)?.remove()
        requireView().findViewById<ImageView>(R.id.replay_button)?.remove()
        hideLoading()
    }

    /**
     * Earlier hide timers are not cancelled. Controls therefore hide TIME_TO_HIDE after the first
     * pending post, which can be sooner than TIME_TO_HIDE after the latest tap.
     */
    override fun showControls() {
        setTimerToHide()

        requireView().findViewById<ImageView>(R.id.rewind_button)?.show()
        requireView().findViewById<ImageView>(R.id.live_button)?.show()
        requireView().findViewById<ImageView>(R.id.close_button)?.show()
        requireView().findViewById<ImageView>(R.id.indicator)?.show()
        requireView().findViewById<TextView>(R.id.title_text_view)?.show()
        requireView().findViewById<TextView>(R.id.description_text_view)?.show()
        requireView().findViewById<ImageView>(R.id.replay_button)?.show()

        // Play and pause are left out of the list above; this branch shows exactly one of them,
        // matching the current state.
        if (isVideoPlaying) {
            setStatePlaying()
        } else {
            setStatePause()
        }
    }

    /**
     * The container is looked up again on every call, so this throws if called before the view
     * exists or after it is destroyed.
     */
    override fun provideContainer(): FrameLayout {
        return requireView().findViewById<FrameLayout>(R.id.container)
    }

    /**
     * Playing shows pause and hides play; setStatePause is the mirror. Together they keep exactly
     * one of the two visible.
     */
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

    /**
     * Every error message is shown through the context's showWarning extension, with no other
     * handling.
     */
    override fun handleError(message: String) {
        requireContext().showWarning(message)
    }

    override fun onEventCreated(event: EventUIModel) {

    }

    override fun onEventUpdated(events: List<EventUIModel>) {

    }

    override fun previewLoaded(stream: InputStream) {
        // decodeStream returns null for an undecodable stream, which clears the preview
        // image.
        requireView().findViewById<ImageView>(R.id.preview_image)?.setImageBitmap(BitmapFactory.decodeStream(stream))
        // The preview is removed after TIME_TO_HIDE whether or not it decoded; it stays removed
        // for the rest of this view's life.
        handler.postDelayed({
            requireView().findViewById<ImageView>(R.id.preview_image)?.remove()
        },TIME_TO_HIDE)
    }

}
