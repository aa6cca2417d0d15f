package com.galdetix.android.vatak.datalayer.network.interceptors

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

class ReceivedCookiesInterceptor(val context: Context) : Interceptor
{
	override fun intercept(chain: Interceptor.Chain): Response
	{
		// The response is returned unchanged. Only its Set-Cookie values are saved.
		val originalResponse: Response = chain.proceed(chain.request())
		if(originalResponse.headers("Set-Cookie").isNotEmpty())
		{
			for(header in originalResponse.headers("Set-Cookie"))
			{
				// "token=abc; path=/" is saved as "abc". Only the "; path=/" suffix is removed, so
				// any other attributes stay in the value.
				if(header.startsWith("token"))
				{
					context.getSharedPreferences("cavu.preferences", Context.MODE_PRIVATE)
						.edit()
						.putString("Preferences.token", header.replace("token=", "").replace("; path=/", ""))
						.apply()
				}
				if(header.startsWith("PHPSESSID"))
				{
					context.getSharedPreferences("cavu.preferences", Context.MODE_PRIVATE)
						.edit()
						.putString("Preferences.session", header.replace("PHPSESSID=", "").replace("; path=/", ""))
						.apply()
				}
			}
		}
		return originalResponse
	}
}
