package com.galdetix.android.vatak.presentationlayer.icons

import android.content.Context

import com.galdetix.coremap.maps.assets.Icon

/**
 * Each getter builds a new Icon from an android.resource URI under this package with a fixed
 * numeric resource id. Those ids must match the package's compiled resources.
 */
class IconProvider(private val context: Context) {

    fun getBlackIcon(): Icon {
        return Icon.Builder().setImageUri(0, "android.resource://" + context.packageName + "/2131165362").build()
    }

    fun getOrangeIcon(): Icon {
        return Icon.Builder().setImageUri(0, "android.resource://" + context.packageName + "/2131165366").build()
    }

    fun getBlueIcon(): Icon {
        return Icon.Builder().setImageUri(0, "android.resource://" + context.packageName + "/2131165363").build()
    }

    fun getRedIcon(): Icon {
        return Icon.Builder().setImageUri(0, "android.resource://" + context.packageName + "/2131165367").build()
    }

    fun getGreenIcon(): Icon {
        return Icon.Builder().setImageUri(0, "android.resource://" + context.packageName + "/2131165364").build()
    }

    fun getGrayIcon(): Icon {
        return Icon.Builder().setImageUri(0, "android.resource://" + context.packageName + "/2131165365").build()
    }
}
