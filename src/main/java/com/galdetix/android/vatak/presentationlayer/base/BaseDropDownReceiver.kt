/*
 * Gives map drop-down receivers a shared way to open player, verification and change-password
 * dialogs and to report messages. Each dialog is built by its newInstance factory with
 * pluginContext and shown on the support fragment manager of the activity behind mapView. That
 * view's context must therefore be a FragmentActivity, or the cast throws. Messages flow through
 * handleActionMessage: the verification and change-password cases stop SyncClock before opening
 * their dialog, and every other message becomes a warning through showError. Subclasses supply
 * handleError and the Marker state-change callbacks.
 */
package com.galdetix.android.vatak.presentationlayer.base

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.galdetix.android.dropdown.DropDownReceiver
import com.galdetix.android.maps.MapView
import com.galdetix.android.maps.Marker
import com.galdetix.android.vatak.businesslayer.SyncClock
import com.galdetix.android.vatak.extentions.showToast
import com.galdetix.android.vatak.extentions.showWarning
import com.galdetix.android.vatak.extentions.isVerificationRequiredMessage
import com.galdetix.android.vatak.extentions.isChangePasswordRequiredMessage
import com.galdetix.android.vatak.presentationlayer.changepassword.ChangePasswordDialogFragment
import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel
import com.galdetix.android.vatak.presentationlayer.models.EventUIModel
import com.galdetix.android.vatak.presentationlayer.models.MediaUIModel
import com.galdetix.android.vatak.presentationlayer.players.ArchivePlayerFragment
import com.galdetix.android.vatak.presentationlayer.players.LivePlayerFragment
import com.galdetix.android.vatak.presentationlayer.verification.VerificationFragment

/**
 * pluginContext is only passed to the fragment factories; the hosting activity and toasts always
 * use mapView.context instead.
 */
abstract class BaseDropDownReceiver(
    mapView: MapView,
    private val pluginContext: Context
) : DropDownReceiver(mapView), Marker.OnStateChangedListener {

    /**
     * Nothing in this base class calls it, so each subclass decides when errors reach it.
     */
    abstract fun handleError(message: String)

    /**
     * obj may be null; it goes into the bundle as is under ARG_OBJECT, leaving any null handling
     * to LivePlayerFragment.
     */
    protected fun playLiveVideo(obj: DeviceUIModel?) {
        val bundle = Bundle().also {
            it.putParcelable(LivePlayerFragment.ARG_OBJECT, obj)
        }

        val fragment = LivePlayerFragment.newInstance(pluginContext, bundle)
        val navigator: FragmentActivity = mapView.context as FragmentActivity
        fragment.show(navigator.supportFragmentManager, "play_live")
    }

    /**
     * Public, unlike the other openers, so outside callers can open an event clip with its camera.
     */
    fun playArchiveVideo(item: EventUIModel, objectItem: DeviceUIModel?) {
        val bundle = Bundle().also {
            it.putParcelable(ArchivePlayerFragment.ARG_EVENT, item)
            it.putParcelable(ArchivePlayerFragment.ARG_CAMERA, objectItem)
        }
        val fragment = ArchivePlayerFragment.newInstance(pluginContext, bundle)
        val navigator: FragmentActivity = mapView.context as FragmentActivity
        fragment.show(navigator.supportFragmentManager, "play_archive")
    }

    /**
     * Uses the same player and the same "play_archive" tag as playArchiveVideo; only the item key
     * differs, ARG_MEDIA instead of ARG_EVENT.
     */
    protected fun playArchiveMedia(item: MediaUIModel, objectItem: DeviceUIModel?) {
        val bundle = Bundle().also {
            it.putParcelable(ArchivePlayerFragment.ARG_MEDIA, item)
            it.putParcelable(ArchivePlayerFragment.ARG_CAMERA, objectItem)
        }
        val fragment = ArchivePlayerFragment.newInstance(pluginContext, bundle)
        val navigator: FragmentActivity = mapView.context as FragmentActivity
        fragment.show(navigator.supportFragmentManager, "play_archive")
    }


    protected fun showVerificationDialog() {
        val fragment = VerificationFragment.newInstance(pluginContext)
        val navigator: FragmentActivity = mapView.context as FragmentActivity
        fragment.show(navigator.supportFragmentManager, "verification")
    }


    protected fun showChangePasswordDialog() {
        val fragment = ChangePasswordDialogFragment.newInstance(pluginContext)
        val navigator: FragmentActivity = mapView.context as FragmentActivity
        fragment.show(navigator.supportFragmentManager, "change_password")
    }


    fun showMessage(message: String) {
        // Empty or whitespace-only text is dropped, so no blank toast appears.
        if (message.isNotBlank() && message.isNotEmpty()) {
            mapView.context.showToast(message)
        }
    }

    protected fun showError(message: String) {
        if (message.isNotBlank() && message.isNotEmpty()) {
            mapView.context.showWarning(message)
        }
    }

    protected fun handleActionMessage(message: String) {
        // Checks run in order, so a message matching both predicates is treated as a verification
        // request.
        when {
            message.isVerificationRequiredMessage() ->  {
                // Both special branches stop the clock before showing their dialog, while ordinary
                // errors leave it running.
                SyncClock.getInstance(mapView).stop()
                showVerificationDialog()
            }

            message.isChangePasswordRequiredMessage() ->  {
                SyncClock.getInstance(mapView).stop()
                showChangePasswordDialog()
            }

            else -> showError(message)
        }
    }

    companion object {
        /**
         * Uses the simple class name, so it reads "BaseDropDownReceiver" even when used from a
         * subclass.
         */
        val TAG: String = BaseDropDownReceiver::class.java
            .simpleName
    }
}
