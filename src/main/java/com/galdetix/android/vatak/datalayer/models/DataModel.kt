package com.galdetix.android.vatak.datalayer.models

/**
 * A model of the data layer that the presentation layer sees as its UI model T.
 */
interface DataModel<T> {
    fun toUIModel(): T
}
