/*
 * Shows a dialog where the user types a verification code, sends it through AuthFlow.verifyLogin
 * and shows the result. onAttach creates the AuthFlow, onCreate sets the dialog style,
 * onCreateView inflates the layout and onViewCreated puts the dialog into the idle state. A button
 * tap calls verify, which switches to the in-progress state; the callback then moves to the
 * success or fail state. Each state method looks up the same progress area, indicator, image, text
 * and button by id again and sets the button's click action to match that state.
 */
package com.galdetix.android.vatak.presentationlayer.verification

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.galdetix.android.vatak.R
import com.galdetix.android.vatak.businesslayer.AuthFlow
import com.galdetix.android.vatak.extentions.clearSession
import com.galdetix.android.vatak.extentions.remove
import com.galdetix.android.vatak.extentions.show

/**
 * Inflates its layout from layoutContext instead of the inflater Android passes in, so the context
 * given to newInstance decides the theme and resources of the views. A fragment that the system
 * re-creates has no layoutContext and inflates from its own context.
 */
class VerificationFragment(private val layoutContext: Context? = null) : DialogFragment() {
    companion object {
        const val ARG_OBJECT = "LivePlayerFragment.object"
        /**
         * The given context becomes layoutContext, so the dialog's views take their theme and
         * resources from it.
         */
        fun newInstance(context: Context): VerificationFragment = VerificationFragment(context)
    }

    /**
     * Created in onAttach, so it exists before any button tap can reach verify; each attach builds
     * a new AuthFlow.
     */
    private lateinit var authManager: AuthFlow

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.authManager = AuthFlow(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the style for a dialog
        setStyle(
            STYLE_NORMAL,
            R.style.AppThemeCamera
        )
    }

    /**
     * The container is null and attachToRoot is false because DialogFragment places the returned
     * view in its dialog itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        return LayoutInflater.from(this.layoutContext ?: requireContext()).inflate(
            R.layout.fragment_verify,
            null,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Idle comes first so the progress area is removed and the verify button is wired before
        // the user sees the form.
        this.stateIdle()
        requireView().findViewById<ImageView>(R.id.close_button)?.setOnClickListener {
            // dismissAllowingStateLoss closes the dialog even after the activity has saved its
            // state, where a plain dismiss would throw.
            this.dismissAllowingStateLoss()
        }
    }

    private fun stateIdle() {
        requireView().findViewById<LinearLayout>(R.id.progressIndicatorContainer).remove()
        requireView().findViewById<Button>(R.id.verifyButton)?.text = "Verify Login"
        requireView().findViewById<Button>(R.id.verifyButton)?.setOnClickListener {
            // If the input field or its text is null, an empty string is sent, so verify is still
            // called with a possibly blank code.
            this.verify(
                    requireView().findViewById<EditText>(R.id.verificationInput)?.text?.toString()
                            ?: ""
            )
        }
    }

    private fun stateInProgress() {
        requireView().findViewById<LinearLayout>(R.id.progressIndicatorContainer)?.show()
        requireView().findViewById<ProgressBar>(R.id.verificationIndicator)?.show()
        requireView().findViewById<ImageView>(R.id.verificationImage)?.remove()
        requireView().findViewById<TextView>(R.id.verificationText)?.text = "Please, wait..."
        requireView().findViewById<Button>(R.id.verifyButton)?.text = "Verify Login"
        // Disabling the button and giving it an empty listener stops a second request while one is
        // pending; only the fail or success state turns it back on.
        requireView().findViewById<Button>(R.id.verifyButton)?.isEnabled = false
        requireView().findViewById<Button>(R.id.verifyButton)?.setOnClickListener { }
    }

    private fun stateVerificationFail(errorMsg: String) {
        requireView().findViewById<LinearLayout>(R.id.progressIndicatorContainer).show()
        requireView().findViewById<ProgressBar>(R.id.verificationIndicator)?.remove()
        requireView().findViewById<ImageView>(R.id.verificationImage)?.show()
        requireView().findViewById<ImageView>(R.id.verificationImage)
                ?.setImageResource(R.drawable.ic_verification_error)
        requireView().findViewById<TextView>(R.id.verificationText)?.text =
                "Verification Failed!\nMessage: $errorMsg"
        requireView().findViewById<Button>(R.id.verifyButton)?.text = "Verify"
        // Re-enabled with the same listener as the idle state, so the user can edit the code and
        // try again.
        requireView().findViewById<Button>(R.id.verifyButton)?.isEnabled = true
        requireView().findViewById<Button>(R.id.verifyButton)?.setOnClickListener {
            this.verify(
                    requireView().findViewById<EditText>(R.id.verificationInput)?.text?.toString()
                            ?: ""
            )
        }
    }

    private fun stateVerificationSuccess() {
        // The activity's session is cleared as soon as verification succeeds, before the views
        // change, not when the user taps Close.
        this.requireActivity().clearSession()
        requireView().findViewById<LinearLayout>(R.id.progressIndicatorContainer).show()
        requireView().findViewById<ProgressBar>(R.id.verificationIndicator)?.remove()
        requireView().findViewById<ImageView>(R.id.verificationImage)?.show()
        requireView().findViewById<ImageView>(R.id.verificationImage)
                ?.setImageResource(R.drawable.ic_verified)
        requireView().findViewById<TextView>(R.id.verificationText)?.text = "Verification Success!"
        requireView().findViewById<Button>(R.id.verifyButton)?.text = "Close"
        requireView().findViewById<Button>(R.id.verifyButton)?.isEnabled = true
        requireView().findViewById<Button>(R.id.verifyButton)?.setOnClickListener {
            this.dismissAllowingStateLoss()
        }
    }

    private fun verify(verificationCode: String) {
        // Switches to the in-progress state before the request starts, so the button is already
        // disabled even if the answer comes back at once.
        this.stateInProgress()
        // Both callbacks touch the views through requireView(), so an answer that comes after the
        // dialog was closed finds no view and is dropped.
        this.authManager
                .verifyLogin(
                        verificationCode,
                        onSuccess = {
                            if (view != null) this.stateVerificationSuccess()
                        },
                        onFail = {
                            if (view != null) this.stateVerificationFail(it)
                        })
    }
}
