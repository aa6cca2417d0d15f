/*
 * Names the three states a map marker can be in: active, normal or offline.
 */
package com.galdetix.android.vatak.presentationlayer

enum class MarkerState {
    ACTIVE, NORMAL, OFFLINE
}
