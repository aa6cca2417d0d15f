/*
 * Wraps the app's private SharedPreferences file with typed save overloads and getters. Each save
 * uses apply, so the value is visible in memory at once and is written to disk in the background.
 * Getters return a fixed default when a key is missing: 0 for longs and false for booleans.
 */
package com.galdetix.android.vatak.datalayer.local

import android.content.Context
import android.content.SharedPreferences
import com.galdetix.android.vatak.constants.APPLICATION_PREFERENCES

open class LocalStorageManager(context: Context) {

    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(
        APPLICATION_PREFERENCES,
        Context.MODE_PRIVATE
    )

    fun saveParam(key: String, param: String) {
        sharedPreferences.edit().putString(key, param).apply()
    }

    fun saveParam(key: String, param: Long) {
        sharedPreferences.edit().putLong(key, param).apply()
    }

    fun saveParam(key: String, param: Boolean) {
        sharedPreferences.edit().putBoolean(key, param).apply()
    }

    fun getString(key: String): String? {
        return sharedPreferences.getString(key, "")
    }

    fun getLong(key: String): Long {
        return sharedPreferences.getLong(key, 0)
    }

    /**
     * A key stored under another type makes this call throw ClassCastException instead of
     * returning false.
     */
    fun getBoolean(key: String): Boolean {
        return sharedPreferences.getBoolean(key, false)
    }
}
