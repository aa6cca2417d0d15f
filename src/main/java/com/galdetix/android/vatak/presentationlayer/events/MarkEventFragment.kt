package com.galdetix.android.vatak.presentationlayer.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import com.galdetix.android.vatak.R
import com.galdetix.android.vatak.businesslayer.DevicesFlow
import com.galdetix.android.vatak.extentions.showWarning

/**
 * Marks an event on the camera whose id the bundle holds under ARG_OBJECT: the typed message goes
 * to the server, and the created event to the callback, which a fragment that the system re-creates
 * no longer has.
 */
class MarkEventFragment(private val eventsCallback: EventsCallback? = null) : DialogFragment() {

    companion object {
        const val ARG_OBJECT = "MediaPlayFragment.object"

        fun newInstance(bundle: Bundle, eventsCallback: EventsCallback) =
            MarkEventFragment(eventsCallback).apply {
                arguments = bundle
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_mark_event, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.send_event).setOnClickListener {
            val message = view.findViewById<EditText>(R.id.event_message).text.toString()
            DevicesFlow(requireContext()).sendEvent(arguments?.getString(ARG_OBJECT).orEmpty(), message, { event ->
                eventsCallback?.onEventCreated(event)
                dismissAllowingStateLoss()
            }, { error -> context?.showWarning(error) })
        }
    }
}
