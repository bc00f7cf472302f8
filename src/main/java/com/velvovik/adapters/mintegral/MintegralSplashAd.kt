/*
 * Shows a Mintegral splash ad inside a full-screen, non-cancelable dialog. Construction creates
 * the handler, sets the current orientation, disables zoom-out, applies the watermark and
 * preloads. The preload goes by token when a bid response exists, otherwise plainly. `showScreen`
 * checks readiness against that same bid response, gets an Activity, attaches the show listener
 * and opens the dialog. The dialog's show callback then places the splash into its container. Show
 * failures and dismissal close the dialog and notify the listener, and `destroy` clears the
 * handler, container and dialog.
 */
package com.velvovik.adapters.mintegral

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.mediation.core.MediationAdBase
import com.velvovik.mediation.core.MediationAdLoader
import com.velvovik.mediation.core.MediationScreenAd
import com.velvovik.mediation.core.MediationScreenAdRequest
import com.cleversolutions.ads.AdError
import com.mbridge.msdk.out.MBSplashHandler
import com.mbridge.msdk.out.MBSplashLoadListener
import com.mbridge.msdk.out.MBSplashShowListener
import com.mbridge.msdk.out.MBridgeIds

internal class MintegralSplashAd(
    request: MediationScreenAdRequest
) : MediationAdBase(), MediationAdLoader,
    MediationScreenAd, MBSplashLoadListener,
    MBSplashShowListener, DialogInterface.OnShowListener {

    /**
     * A null bid response becomes empty. The same value picks the preload mode and is passed to
     * `isReady` and `show`.
     */
    private val bidResponse = request.bidResponse.orEmpty()
    private var request: MediationScreenAdRequest? = request
    private var splashHandler: MBSplashHandler? = null
    private var container: ViewGroup? = null
    private var dialog: Dialog? = null

    init {
        val context = request.context
        splashHandler = MBSplashHandler(request.getPlacement(), request.unitId, false, 5).also {
            it.setSplashLoadListener(this)
            // Orientation is read from the request context once, at load time.
            it.setOrientation(context.resources.configuration.orientation)
            it.setSupportZoomOut(false)
            request.applyWatermark(it)
            if (bidResponse.isEmpty()) {
                it.preLoad()
            } else {
                it.preLoadByToken(bidResponse)
            }
        }
    }

    override fun showScreen(listener: MediationAdListener) {
        val splashHandler = splashHandler
        // The handler is null after `destroy`, so showing a destroyed ad reports `NOT_READY`.
        if (splashHandler == null || !splashHandler.isReady(bidResponse)) {
            listener.onAdFailedToShow(this, AdError.NOT_READY)
            return
        }
        val uiContext = listener.requireUIContext(this) ?: return
        // The load listener is set in init, but the show listener is attached only here, just
        // before the dialog opens.
        splashHandler.setSplashShowListener(this)
        showDialog(uiContext)
    }

    private fun showDialog(activity: Activity) {
        // The dialog is not cancelable, so the back key cannot close it. This object is its show
        // listener, so the splash is shown only once the dialog window is up.
        Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCancelable(false)
            setOnShowListener(this@MintegralSplashAd)
            val contentView = RelativeLayout(activity.applicationContext)
            // Kept in a field so that `onShow` can hand it to the handler as the splash container.
            container = contentView
            setContentView(
                contentView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            // Stored before `show()` so that show failures and dismissal can close it.
            dialog = this
            show()
        }
    }

    override fun destroy() {
        super.destroy()
        container = null
        splashHandler?.let {
            // The field is cleared before teardown, so later calls to `showScreen` or `onShow` see
            // no handler.
            splashHandler = null
            it.setSplashShowListener(null)
            it.setSplashShowListener(null)
            it.onDestroy()
        }
        dialog?.dismiss()
        dialog = null
    }

    override fun onLoadSuccessed(ids: MBridgeIds?, reqType: Int) {
        setCreativeId(splashHandler?.getCreativeIdWithUnitId())
        request?.onSuccess(this)
        request = null
    }

    override fun onLoadFailed(ids: MBridgeIds?, message: String?, reqType: Int) {
        // Once the request has been consumed, a later load failure is treated as a show failure:
        // it closes the dialog and notifies the listener.
        request?.apply {
            onFailure(message.toAdError())
            request = null
        } ?: run { onShowFailed(ids, message) }
    }

    override fun onShow(dialog: DialogInterface?) {
        val splashHandler = splashHandler
        val container = container
        try {
            // If `destroy` already cleared the handler or container, the dialog is simply closed.
            if (splashHandler != null && container != null) {
                splashHandler.show(container, bidResponse)
            } else {
                dialog?.dismiss()
            }
        } catch (e: Throwable) {
            // Any exception from `show` is reported as a show failure, which also closes the
            // dialog.
            onShowFailed(null, e.localizedMessage)
        }
    }

    override fun onShowSuccessed(ids: MBridgeIds?) {
        // The impression is reported when the splash shows, not when the dialog opens.
        listener?.onAdImpression(this)
    }

    override fun onShowFailed(ids: MBridgeIds?, message: String?) {
        dialog?.dismiss()
        dialog = null
        listener?.onAdFailedToShow(this, message.toAdError())
    }

    override fun onAdTick(ids: MBridgeIds?, millis: Long) {
    }

    override fun onAdClicked(ids: MBridgeIds?) {
        listener?.onAdClicked(this)
    }

    /**
     * The dialog is closed before the listener hears of the dismissal.
     */
    override fun onDismiss(ids: MBridgeIds?, type: Int) {
        dialog?.dismiss()
        dialog = null
        listener?.onAdDismissed(this)
    }

    /**
     * Zoom-out is disabled in init, and these zoom-out callbacks do nothing.
     */
    override fun onZoomOutPlayStart(ids: MBridgeIds?) {
    }

    override fun onZoomOutPlayFinish(ids: MBridgeIds?) {
    }

    override fun isSupportZoomOut(ids: MBridgeIds?, supported: Boolean) {
    }

}
