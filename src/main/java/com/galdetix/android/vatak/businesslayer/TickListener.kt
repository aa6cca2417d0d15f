/*
 * Callback interface with a single no-argument tick method.
 */
package com.galdetix.android.vatak.businesslayer

interface TickListener {
    fun tick()
}
