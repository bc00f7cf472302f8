/*
 * Loads consent settings on the IO dispatcher, checks the texts, then shows a ConsentView from the
 * main scope. A call to show is ignored while a load runs or a view is visible. The listener and
 * cancelable flag are read only when the view is built. Any failure reports null to the listener.
 */
package io.bravovia.consent.dialog

import android.content.Context
import io.bravovia.consent.ConsentSettingsService
import io.bravovia.consent.models.ConsentData
import io.bravovia.consent.models.ConsentSettings
import io.bravovia.extensions.requireNoneEmpty
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ConsentDialog internal constructor(private val context: Context) {
    /**
     * MainScope runs on the main dispatcher, so the view is built on the UI thread after the IO
     * work returns.
     */
    private val scope: CoroutineScope by lazy { MainScope() }

    private var job: Job? = null
    private var onConsentListener: ((ConsentData?) -> Unit)? = null
    private var consentView: ConsentView? = null

    private var cancelable = true

    fun setConsentListener(listener: ((ConsentData?) -> Unit)?) {
        this.onConsentListener = listener
    }

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    fun show() {
        if (isBusy()) {
            return
        }
        // The handler turns an uncaught exception from loading or checking into a null callback.
        job = scope.launch(DialogExceptionHandler(this)) {
            loadSettings()
        }
    }

    private fun isBusy(): Boolean {
        if (job?.isActive == true) return true
        return isConsentShowing()
    }

    private fun isConsentShowing() = consentView?.isShowing == true

    private fun notifyListener() {
        onConsentListener?.invoke(null)
    }

    private suspend fun loadSettings() {
        val settings = withContext(Dispatchers.IO) {
            ConsentSettingsService.loadSettings(context)
        }
        // An exception thrown here goes to DialogExceptionHandler, as one from loading does.
        requireNoneEmpty(settings.allowText, settings.denyText, settings.message)
        showDialog(settings)
    }

    private fun showDialog(settings: ConsentSettings) {
        // A previous view is dismissed first, so only one view is held.
        consentView?.dismiss()
        consentView = ConsentView(context, settings).apply {
            setListener(onConsentListener)
            setCancelable(cancelable)
            show()
        }
    }

    /**
     * The handler keeps the dialog so that a failure can reach its listener. The exception itself
     * is not passed on.
     */
    private class DialogExceptionHandler(private val dialog: ConsentDialog) :
            AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            dialog.notifyListener()
        }
    }
}
