/*
 * Supplies map marker icons, one getter per colour. Each call joins the package name and a
 * drawable id into a resource URI and sets it as image 0 of a new Icon builder, so every call
 * returns a fresh Icon and nothing is cached.
 */
package com.galdetix.android.vatak.presentationlayer.icons

import android.content.Context

import com.galdetix.android.vatak.R
import com.galdetix.coremap.maps.assets.Icon

/**
 * Each getter builds a new Icon from an android.resource URI of one of this package's marker
 * drawables, whose ids res/values/public.xml fixes.
 */
class IconProvider(private val context: Context) {

    fun getBlackIcon(): Icon {
        return Icon.Builder().setImageUri(0, "android.resource://" + context.packageName + "/" + R.drawable.marker_black).build()
    }

    fun getOrangeIcon(): Icon {
        return Icon.Builder().setImageUri(0, "android.resource://" + context.packageName + "/" + R.drawable.marker_orange).build()
    }

    fun getBlueIcon(): Icon {
        return Icon.Builder().setImageUri(0, "android.resource://" + context.packageName + "/" + R.drawable.marker_blue).build()
    }

    fun getRedIcon(): Icon {
        return Icon.Builder().setImageUri(0, "android.resource://" + context.packageName + "/" + R.drawable.marker_red).build()
    }

    fun getGreenIcon(): Icon {
        return Icon.Builder().setImageUri(0, "android.resource://" + context.packageName + "/" + R.drawable.marker_green).build()
    }

    fun getGrayIcon(): Icon {
        return Icon.Builder().setImageUri(0, "android.resource://" + context.packageName + "/" + R.drawable.marker_gray).build()
    }
}
