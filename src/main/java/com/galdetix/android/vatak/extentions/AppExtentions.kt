/*
 * Extension helpers for the plugin: UTC date parsing and formatting, tinted toasts and yes/no
 * dialogs, clearing the stored login token and session, switching drop-down screens by
 * broadcasting intents through AtakBroadcast, and view visibility and keyboard helpers. Each date
 * helper builds a new SimpleDateFormat with Locale.US and UTC on every call. Int overloads resolve
 * the resource string and delegate to the String versions.
 */
package com.galdetix.android.vatak.extentions

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import com.galdetix.android.dropdown.DropDownReceiver
import com.galdetix.android.ipc.AtakBroadcast
import com.galdetix.android.vatak.constants.APPLICATION_PREFERENCES
import com.galdetix.android.vatak.constants.APPLICATION_SESSION
import com.galdetix.android.vatak.constants.APPLICATION_TOKEN
import com.galdetix.android.vatak.constants.DATE_TIME_FORMAT_ISO_T
import com.galdetix.android.vatak.presentationlayer.events.ArchiveEventsDropDownReceiver
import com.galdetix.android.vatak.presentationlayer.models.DeviceUIModel
import com.galdetix.android.vatak.presentationlayer.objects.CameraDetailsDropDownReceiver
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * "2021-03-04 15:05:06" becomes "2021-03-04_15-05-06".
 */
fun String.reformatDate() = reformatDate("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd_HH-mm-ss")

/**
 * Every "Z" is stripped before parsing, and both formatters use UTC, so the clock time carries
 * over without a zone shift; text the pattern cannot parse throws ParseException.
 */
fun String.reformatDate(formatFrom: String, formatTo: String): String
{
	val parser = SimpleDateFormat(formatFrom, Locale.US)
	val newFormat = SimpleDateFormat(formatTo, Locale.US)
	newFormat.timeZone = TimeZone.getTimeZone("UTC")
	parser.timeZone = TimeZone.getTimeZone("UTC")
	return newFormat.format(parser.parse(this.replace("Z", "")))
}

fun String.toDate(formatFrom: String): Date
{
	val newFormat = SimpleDateFormat(formatFrom, Locale.US)
	newFormat.timeZone = TimeZone.getTimeZone("UTC")
	return newFormat.parse(this)
}

@Throws(ParseException::class)
fun String.toTimestamp(formatFrom: String): Long
{
	val newFormat = SimpleDateFormat(formatFrom, Locale.US)
	newFormat.timeZone = TimeZone.getTimeZone("UTC")
	// Reads the text as UTC and returns epoch milliseconds; for example "1970-01-01 00:00:01" with
	// "yyyy-MM-dd HH:mm:ss" gives 1000.
	return newFormat.parse(this).time
}

fun Long.timestampToString(formatFrom: String): String
{
	val newFormat = SimpleDateFormat(formatFrom, Locale.US)
	newFormat.timeZone = TimeZone.getTimeZone("UTC")
	return newFormat.format(Date(this))
}

fun Date.toString(formatTo: String): String
{
	val newFormat = SimpleDateFormat(formatTo, Locale.US)
	newFormat.timeZone = TimeZone.getTimeZone("UTC")
	return newFormat.format(this)
}

fun Date.difference(date2: Date): String
{
	// Expects this to be the later date; hours are not wrapped at 24, so a gap of 90061000 ms
	// gives "25:01:01", and single digits get a leading zero.
	val diff = this.time - date2.time
	val seconds = diff / 1000 % 60
	val minutes = diff / 1000 / 60 % 60
	val hours = diff / 1000 / 60 / 60
	return "${if(hours < 10) "0$hours" else hours}:${if(minutes < 10) "0$minutes" else minutes}:${if(seconds < 10) "0$seconds" else seconds}"
}

fun Calendar.getSwappedTimestamp(swap: Int = -10) : Long
{
	// Shifts this calendar itself by swap seconds, ten back by default, so the receiver stays
	// changed after the call.
	this.add(Calendar.SECOND, swap)
	return this.time.time
}

fun Long.toISOString(): String
{
	val parser = SimpleDateFormat(DATE_TIME_FORMAT_ISO_T, Locale.US)
	parser.timeZone = TimeZone.getTimeZone("UTC")
	return parser.format(Date(this))
}

fun Long.toEventRequest(): String
{
	// Gives the same text as toISOString for the same timestamp.
	val parser = SimpleDateFormat(DATE_TIME_FORMAT_ISO_T, Locale.US)
	parser.timeZone = TimeZone.getTimeZone("UTC")
	return parser.format(Date(this))
}

fun Context.showToast(textToShowId: Int)
{
	val textToShow = this.getString(textToShowId)
	this.showToast(textToShow)
}

fun Context.clearSession()
{
	// Removes only the token and session entries, so AddCookiesInterceptor then sends empty cookie
	// values until a response sets new ones.
	this.getSharedPreferences(APPLICATION_PREFERENCES, Context.MODE_PRIVATE)
		.edit()
		.remove(APPLICATION_TOKEN)
		.remove(APPLICATION_SESSION)
		.apply()
}

fun Context.showToast(textToShow: String) = this.showToast(textToShow, "#90EE90")

fun Context.showWarning(textToShow: String) = this.showToast(textToShow, "#FFFF00")

/**
 * Colors are strings for Color.parseColor, which throws IllegalArgumentException on an unknown
 * one; the toast's own view gets a rounded background and its message text is recolored and
 * resized.
 */
private fun Context.showToast(text: String, colorBackground: String, colorText: String = "#000000")
{
	val toast = Toast.makeText(this, text, Toast.LENGTH_SHORT)
	val shape = GradientDrawable()
	shape.cornerRadius = 48F
	shape.setColor(Color.parseColor(colorBackground))
	toast.view.background = shape
	val textView: TextView = toast.view.findViewById(android.R.id.message)
	textView.setTextColor(Color.parseColor(colorText))
	textView.textSize = 16F
	toast.show()
}

fun Context.showWarning(textToShowId: Int)
{
	val textToShow = this.getString(textToShowId)
	this.showWarning(textToShow)
}

fun Context.showAlert(titleId: Int, messageId: Int, onYes: () -> Unit, onNo: () -> Unit)
{
	val title = this.resources.getString(titleId)
	val message = this.resources.getString(messageId)
	this.showAlert(title, message, onYes, onNo)
}

fun DropDownReceiver.redirectToScreen(action: String, retain: Boolean = true)
{
	// Sets retain on this receiver before broadcasting an intent whose action names the target
	// screen.
	this.retain = retain
	val i = Intent(action)
	AtakBroadcast.getInstance().sendBroadcast(i)
}

fun DropDownReceiver.redirectToObjectDetailsScreen(param: DeviceUIModel)
{
	this.retain = true
	val i = Intent(CameraDetailsDropDownReceiver.SHOW_PLUGIN)
	// The device model rides under META_BUNDLE, the key the details receiver reads it back with.
	i.putExtra(CameraDetailsDropDownReceiver.META_BUNDLE, param)
	AtakBroadcast.getInstance().sendBroadcast(i)
}

fun DropDownReceiver.redirectToObjectArchiveEvents(param: DeviceUIModel?)
{
	this.retain = true
	val i = Intent(ArchiveEventsDropDownReceiver.SHOW_PLUGIN)
	// param may be null; the extra is then put with a null value.
	i.putExtra(ArchiveEventsDropDownReceiver.META_BUNDLE, param)
	AtakBroadcast.getInstance().sendBroadcast(i)
}

fun DropDownReceiver.redirectToScreen(intent: Intent)
{
	// Broadcasts the caller's intent as is, with retain always set true.
	this.retain = true
	AtakBroadcast.getInstance().sendBroadcast(intent)
}

fun View.hide() {
	// INVISIBLE keeps the view's layout space, unlike remove(), which uses GONE.
	this.visibility = View.INVISIBLE
}

fun DropDownReceiver.showToast(message: String)
{
	// Empty messages are skipped, so no blank toast appears.
	if(message.isNotEmpty()) this.mapView.context.showToast(message)
}

fun DropDownReceiver.showWarning(message: String)
{
	if(message.isNotEmpty()) this.mapView.context.showWarning(message)
}

fun View.show() {
	this.visibility = View.VISIBLE
}

fun View.remove() {
	this.visibility = View.GONE
}

fun Context.showAlert(title: String, message: String, onYes: () -> Unit, onNo: () -> Unit)
{
	val builder = AlertDialog.Builder(this)
	builder.setTitle(title)
	builder.setMessage(message)
	builder.setIcon(android.R.drawable.ic_dialog_alert)
	builder.setPositiveButton(android.R.string.yes) { dialog, which -> onYes() }
	builder.setNegativeButton(android.R.string.no) { dialog, which -> onNo() }
	builder.create().apply {
		// Not cancelable, so back or an outside tap does not close it; the user has to press a
		// button, which runs its callback.
		setCancelable(false)
		show()
	}
}

fun Context.hideKeyboard(view: View)
{
	val imm: InputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
	// The view's window token selects the window whose soft keyboard is hidden; flags 0 means no
	// extra hide options.
	imm.hideSoftInputFromWindow(view.windowToken, 0)
}
