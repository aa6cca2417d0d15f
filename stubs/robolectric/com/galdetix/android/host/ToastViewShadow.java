/*
 * Part of the map host stand-in under Robolectric (not the host's code): a text toast gets the
 * platform's text-toast view, as the host's Android gives one, so the plug-in can colour it.
 * Robolectric's own Toast shadow leaves the view null.
 */
package com.galdetix.android.host;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class ToastViewShadow extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        toast.setView(ToastPresenter.getTextToastView(context, text));
        return toast;
    }
}
