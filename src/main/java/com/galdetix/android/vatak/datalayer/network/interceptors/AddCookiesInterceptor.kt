/*
 * Adds the saved login token and PHP session id to each request this interceptor sees, as one
 * Cookie header with a fixed lang_direction, and sets a fixed User-Agent;
 * ReceivedCookiesInterceptor writes the preference keys read here.
 */
package com.galdetix.android.vatak.datalayer.network.interceptors

import android.content.Context
import com.galdetix.android.vatak.constants.APPLICATION_PREFERENCES
import com.galdetix.android.vatak.constants.APPLICATION_SESSION
import com.galdetix.android.vatak.constants.APPLICATION_TOKEN
import okhttp3.Interceptor
import okhttp3.Response

class AddCookiesInterceptor(val context: Context) : Interceptor
{
	override fun intercept(chain: Interceptor.Chain): Response
	{
		val builder = chain.request().newBuilder()
		val sharedPreferences = context.getSharedPreferences(APPLICATION_PREFERENCES, Context.MODE_PRIVATE)
		val token = sharedPreferences?.getString(APPLICATION_TOKEN, "")
		val session = sharedPreferences?.getString(APPLICATION_SESSION, "")
		// addHeader appends rather than replaces, so a Cookie or User-Agent header already on the
		// request is kept and a second one is added.
		builder.addHeader("Cookie", "token=$token; PHPSESSID=$session; lang_direction=ltr")
		builder.addHeader("User-Agent", "vatak")
		return chain.proceed(builder.build())
	}
}
