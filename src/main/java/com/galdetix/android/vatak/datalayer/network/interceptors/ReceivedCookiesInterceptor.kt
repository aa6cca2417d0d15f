/*
 * Runs the request first, then scans the response's Set-Cookie headers and saves the token and PHP
 * session values into the app's private preferences, where AddCookiesInterceptor reads them for
 * later requests. The response itself is returned unchanged.
 */
package com.galdetix.android.vatak.datalayer.network.interceptors

import android.content.Context
import com.galdetix.android.vatak.constants.APPLICATION_PREFERENCES
import com.galdetix.android.vatak.constants.APPLICATION_SESSION
import com.galdetix.android.vatak.constants.APPLICATION_TOKEN
import com.galdetix.android.vatak.constants.HEADER_KEY_PHPSESSID
import com.galdetix.android.vatak.constants.HEADER_KEY_TOKEN
import com.galdetix.android.vatak.constants.HEADER_SUFFIX
import okhttp3.Interceptor
import okhttp3.Response

class ReceivedCookiesInterceptor(val context: Context) : Interceptor
{
	override fun intercept(chain: Interceptor.Chain): Response
	{
		val originalResponse: Response = chain.proceed(chain.request())
		if(originalResponse.headers("Set-Cookie").isNotEmpty())
		{
			for(header in originalResponse.headers("Set-Cookie"))
			{
				// The two prefix checks are independent, so each matching header overwrites the
				// stored value; with several token headers the last one wins.
				if(header.startsWith(HEADER_KEY_TOKEN))
				{
					context.getSharedPreferences(APPLICATION_PREFERENCES, Context.MODE_PRIVATE)
						.edit()
						.putString(APPLICATION_TOKEN, header.replace("token=", "").replace(HEADER_SUFFIX, ""))
						.apply()
				}
				if(header.startsWith(HEADER_KEY_PHPSESSID))
				{
					context.getSharedPreferences(APPLICATION_PREFERENCES, Context.MODE_PRIVATE)
						.edit()
						.putString(APPLICATION_SESSION, header.replace("PHPSESSID=", "").replace(HEADER_SUFFIX, ""))
						.apply()
				}
			}
		}
		return originalResponse
	}
}
