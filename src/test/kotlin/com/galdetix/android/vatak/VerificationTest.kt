/*
 * Signs in as users whose server records owe a verification code or an expired password, and
 * checks that the plug-in opens the matching dialog. The host and server come from ServerTest.
 * With expect = null, signIn is given no message to wait for. Dialogs are looked up by fragment
 * tag once host.waitFor sees them attached.
 */
package com.galdetix.android.vatak

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A session that owes its code opens the verification dialog; an expired password, the change password dialog. */
@RunWith(RobolectricTestRunner::class)
class VerificationTest : ServerTest() {
    /**
     * Waits until a fragment with this tag exists; the cast throws if it is not a DialogFragment.
     */
    private fun dialog(tag: String): DialogFragment {
        host.waitFor { host.activity.supportFragmentManager.findFragmentByTag(tag) != null }
        return host.activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    }

    /**
     * Types the code, presses verify, and waits for the verify button to be enabled again before
     * reading the status text.
     */
    private fun verify(view: android.view.View, code: String): String {
        view.findViewById<EditText>(R.id.verificationInput).setText(code)
        view.findViewById<Button>(R.id.verifyButton).performClick()
        host.waitFor { view.findViewById<Button>(R.id.verifyButton).isEnabled }
        return view.findViewById<TextView>(R.id.verificationText).text.toString()
    }

    @Test
    fun theRightCodeVerifiesTheUser() {
        host.signIn(server, "guard", "guard123", expect = null)
        val view = dialog("verification").requireView()
        // A wrong code gets the server's 403 and leaves the user's code in place, so the right
        // code still works afterwards.
        assertEquals("Verification Failed!\nMessage: Wrong verification code", verify(view, "111111"))
        // A right code clears the user's code on the server, so data calls stop answering 601.
        assertEquals("Verification Success!", verify(view, "424242"))
        view.findViewById<Button>(R.id.verifyButton).performClick()
        host.idle()
        host.find<Button>(R.id.login_button).performClick()
        // Sign-in is taken as finished once the login button reads Logout.
        host.waitFor { host.find<Button>(R.id.login_button).text == "Logout" }
    }

    @Test
    fun anExpiredPasswordOpensTheChangePasswordDialog() {
        host.signIn(server, "auditor", "auditor1", expect = null)
        // The server answers this user with 600 "Password expired", and the dialog must show an
        // old-password field.
        assertNotNull(dialog("change_password").requireView().findViewById(R.id.oldPassword))
    }
}
