package com.galdetix.android.vatak.presentationlayer.changepassword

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
 * layoutContext is used only to inflate the layout; the attach context builds the AuthFlow. A
 * fragment that the system re-creates has no layoutContext and inflates from its own context.
 */
class ChangePasswordDialogFragment(private val layoutContext : Context? = null) : DialogFragment() {

    private lateinit var authManager: AuthFlow

    companion object {
        const val ARG_OBJECT = "LivePlayerFragment.object"
        fun newInstance(context: Context): ChangePasswordDialogFragment = ChangePasswordDialogFragment(context)
    }

    // ================================================================================================
    // CALL BACKS
    // ================================================================================================

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Built on attach so it exists before any confirm tap can use it.
        authManager = AuthFlow(context)
    }

    /**
     * onCreate : set the dialog style
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppThemeCamera)
    }

    /**
     * onCreateView : Inflate view hierarchy from XML
     * @return View
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        //The layout is inflated from layoutContext, not from the given inflater.
        return LayoutInflater.from(layoutContext ?: requireContext()).inflate(R.layout.fragment_change_password, null, false)
    }

    /**
     * onViewCreated : call back function after the view elements have been initialized
     * @param view: the current view
     * @param savedInstanceState
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here and not in onCreateView because requireView needs the view that onCreateView
        // returned.
        stateIdle()
        requireView().findViewById<ImageView?>(R.id.closeButton)?.setOnClickListener {
            // Allowing state loss lets the close button work even after the host state has been
            // saved.
            dismissAllowingStateLoss()
        }
    }

    // ================================================================================================
    // LOGIC
    // ================================================================================================

    /**
     * stateIdle : in this state, the user can type the passwords and send them
     */
    private fun stateIdle() {
        requireView().findViewById<LinearLayout>(R.id.progressIndicatorContainer).remove()
        requireView().findViewById<Button?>(R.id.confirmButton)?.text = "Confirm"
        requireView().findViewById<Button?>(R.id.confirmButton)?.setOnClickListener {
            // Values are not checked here; null, empty or mismatched passwords go to
            // changePassword as they are.
            val oldPassword = requireView().findViewById<EditText?>(R.id.oldPassword)?.text?.toString()
            val newPassword = requireView().findViewById<EditText?>(R.id.newPassword)?.text?.toString()
            val confirmPassword = requireView().findViewById<EditText?>(R.id.confirmPassword)?.text?.toString()
            confirm(oldPassword, newPassword, confirmPassword)
        }
    }

    /**
     * stateInProgress : verification in progress
     */
    private fun stateInProgress() {
        requireView().findViewById<LinearLayout?>(R.id.progressIndicatorContainer)?.show()
        requireView().findViewById<ProgressBar?>(R.id.verificationIndicator)?.show()
        requireView().findViewById<ImageView?>(R.id.verificationImage)?.remove()
        requireView().findViewById<TextView?>(R.id.verificationText)?.text = "Please, wait..."
        // The label is reset because the fail state relabels the button "Resend password".
        requireView().findViewById<Button?>(R.id.confirmButton)?.text = "Confirm"
        requireView().findViewById<Button?>(R.id.confirmButton)?.isEnabled = false
        // The empty listener keeps a stray tap from sending a second request while one is pending.
        requireView().findViewById<Button?>(R.id.confirmButton)?.setOnClickListener {}
    }

    /**
     * stateVerificationFail : verification was failed
     */
    private fun stateVerificationFail(message: String) {
        requireView().findViewById<LinearLayout>(R.id.progressIndicatorContainer).show()
        requireView().findViewById<ProgressBar?>(R.id.verificationIndicator)?.remove()
        requireView().findViewById<ImageView?>(R.id.verificationImage)?.show()
        requireView().findViewById<ImageView?>(R.id.verificationImage)?.setImageResource(R.drawable.ic_verification_error)
        requireView().findViewById<TextView?>(R.id.verificationText)?.text = "Change password Failed!\nMessage: ${message}"
        requireView().findViewById<Button?>(R.id.confirmButton)?.text = "Resend password"
        requireView().findViewById<Button?>(R.id.confirmButton)?.isEnabled = true
        // A retry reads the fields again, so edits made after the failure are sent.
        requireView().findViewById<Button?>(R.id.confirmButton)?.setOnClickListener {
            val oldPassword = requireView().findViewById<EditText?>(R.id.oldPassword)?.text?.toString()
            val newPassword = requireView().findViewById<EditText?>(R.id.newPassword)?.text?.toString()
            val confirmPassword = requireView().findViewById<EditText?>(R.id.confirmPassword)?.text?.toString()
            confirm(oldPassword, newPassword, confirmPassword)
        }
    }

    /**
     * stateVerificationSuccess : verification was successful
     */
    private fun stateVerificationSuccess() {
        // A successful change always clears the session before the result is shown.
        requireActivity().clearSession()
        requireView().findViewById<LinearLayout>(R.id.progressIndicatorContainer).show()
        requireView().findViewById<ProgressBar?>(R.id.verificationIndicator)?.remove()
        requireView().findViewById<ImageView?>(R.id.verificationImage)?.show()
        requireView().findViewById<ImageView?>(R.id.verificationImage)?.setImageResource(R.drawable.ic_verified)
        requireView().findViewById<TextView?>(R.id.verificationText)?.text = "Change Password Success!"
        requireView().findViewById<Button?>(R.id.confirmButton)?.text = "Close"
        requireView().findViewById<Button?>(R.id.confirmButton)?.isEnabled = true
        // After success the button only closes the dialog; no further change can be sent from it.
        requireView().findViewById<Button?>(R.id.confirmButton)?.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    /**
     * confirm : send the password change request
     */
    private fun confirm(oldPassword:String?,newPassword:String?,confirmPassword:String?) {
        // The in-progress state is set before the request so the button is already disabled if a
        // callback arrives at once; either callback then replaces it.
        stateInProgress()
        // The first lambda runs on success, the second gets the failure message shown in the fail
        // state; an answer that comes after the dialog was closed finds no view and is dropped.
        authManager.changePassword(
                oldPassword, newPassword, confirmPassword,{
            if (view != null) stateVerificationSuccess()
        },{message->
            if (view != null) stateVerificationFail(message)
        })

    }
}
