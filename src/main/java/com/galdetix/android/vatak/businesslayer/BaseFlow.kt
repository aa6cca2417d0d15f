/*
 * Base for business-layer flows that run work in an IO coroutine scope and share the
 * CommonRepository instance for the given context. Subclasses launch in mScope and add the handler
 * from gerErrorHandler to that launch. The handler converts the throwable with processError and
 * delivers the result to the caller's callback on the main dispatcher.
 */
package com.galdetix.android.vatak.businesslayer

import android.content.Context
import android.util.Log
import com.galdetix.android.vatak.datalayer.models.ExceptionModel
import com.galdetix.android.vatak.datalayer.repository.CommonRepository
import com.galdetix.android.vatak.extentions.processError
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseFlow(context: Context) {

    /**
     * Because this is a supervisor job, one failing child does not cancel the scope or its other
     * children, so mScope can still launch after an error.
     */
    private val mSuperVisor: CompletableJob = SupervisorJob()
    val mScope = CoroutineScope(Dispatchers.IO + mSuperVisor)
    val repository: CommonRepository = CommonRepository.getInstance(context)

    // Converts uncaught coroutine errors and delivers them to the callback on the main thread
    fun gerErrorHandler(errorCallback: ((ExceptionModel) -> Unit)): CoroutineExceptionHandler {
        return object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                val errorModel = exception.processError()
                // A fresh launch is used so that the log call and the callback run on Main instead
                // of the thread that failed.
                mScope.launch {
                    withContext(Dispatchers.Main) {
                        Log.e("OkHttp", "error: $errorModel")
                        errorCallback(errorModel)
                    }
                }
            }
        }
    }
}
