/*
 * Copies the cameras into a fresh ArrayList, the type onSuccess expects, and passes it on.
 */
package com.galdetix.android.vatak.businesslayer

internal class CamerasDelivery<T>(private val onSuccess: (ArrayList<T>) -> Unit,
                                     private val cameras: List<T>) {

    operator fun invoke() {
        onSuccess(ArrayList<T>().apply {
            addAll(cameras)
        })
    }

}
