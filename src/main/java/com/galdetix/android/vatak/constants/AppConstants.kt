/*
 * Top-level constants shared across the app: date-time patterns, network header keys and messages,
 * preference file and key names, and timing values.
 */
package com.galdetix.android.vatak.constants

//DateTime formats
const val DATE_TIME_FORMAT_ISO = "yyyy-MM-dd hh:mm:ss"
const val DATE_TIME_FORMAT_ISO_T = "yyyy-MM-dd'T'HH:mm:ss"
const val DATE_TIME_FORMAT_ISO_UTC_T = "yyyy-MM-dd'T'HH:mm:ss.SSS"
const val DATE_TIME_FORMAT_TIME = "hh:mm:ss"
const val DATE_TIME_FORMAT_UNDERSCORE = "yyyy-MM-dd_hh-mm-ss"

//Network
const val STRATUS_API_VERSION = 1.5
const val DEFAULT_VIDEO_RETURN_TYPE = "mediastreamauth"
const val EMPTY_STRING = ""
const val HEADER_KEY_PHPSESSID = "PHPSESSID"
const val HEADER_KEY_TOKEN = "token"
const val HEADER_SUFFIX = "; path=/"
const val PASSWORD_EXPIRED_MESSAGE = "Password expired"
const val SESSION_NOT_VERIFIED_MESSAGE = "Session not verified"


//Preferences
const val APPLICATION_PREFERENCES = "cavu.preferences"
const val APPLICATION_TOKEN = "Preferences.token"
const val APPLICATION_CRDS = "Preferences.creds"
const val APPLICATION_SESSION = "Preferences.session"
const val MIN_DAYS_TO_SHOW_EVENT: Long = 5
/**
 * In milliseconds; SyncClock uses it as its repeat period, so 10000 means one tick every 10
 * seconds.
 */
const val SYNC_TIMER_PERIOD: Long = 10000
