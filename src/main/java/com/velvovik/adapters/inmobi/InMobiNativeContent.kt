/*
 * Turns a loaded InMobi native ad into mediation native content. It copies text and icon fields,
 * then lets values from customAdContent JSON override rating, price, store, media image and aspect
 * ratio. The media view is built lazily and cached. Once its FrameLayout runs its posted task, it
 * asks InMobi for a primary view at the layout's width and resets the aspect ratio from that
 * view's size. Rendering resumes the ad, detaching pauses it, clicks go to InMobi's
 * report-and-open call, and destroy releases the ad and drops the cached view.
 */
package com.velvovik.adapters.inmobi

import android.content.Context
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.velvovik.mediation.MediationNativeAdContent
import com.velvovik.mediation.api.MediationAdListener
import com.velvovik.sdk.nativead.NativeAdAssetViews
import com.inmobi.ads.InMobiNative

internal class InMobiNativeContent(
    ad: InMobiNative
) : MediationNativeAdContent() {

    private val nativeAd: InMobiNative = ad
    private var mediaLayout: FrameLayout? = null

    init {
        headline = ad.adTitle
        body = ad.adDescription
        callToAction = ad.adCtaText
        // Writing it as == true makes a null isVideo count as no video.
        hasVideoContent = ad.isVideo == true
        // An empty icon URL gives a null iconUri rather than parsing an empty Uri.
        iconUri = ad.adIconUrl?.ifEmpty { null }?.let(Uri::parse)
        // This is the default ratio, which screenshot or video JSON can replace and the primary
        // view can replace later.
        mediaContentAspectRatio = 1.9050859f
        val customAdContent = ad.customAdContent
        if (customAdContent != null) {
            // The rating is read as text and then parsed, so "4.5" becomes 4.5, while a missing or
            // non-numeric value stays null and falls back to adRating below.
            starRating = customAdContent.opt("rating")?.toString()?.toDoubleOrNull()
            price = customAdContent.opt("price")?.toString()
            // The store is set only from the presence of the package_name key; the value itself is
            // not read.
            if (customAdContent.has("package_name")) {
                store = "Google Play"
            }
            customAdContent.optJSONObject("screenshots")?.let { images ->
                val aspectRatio = images.optDouble("aspectRatio")
                if (!aspectRatio.isNaN()) {
                    mediaContentAspectRatio = aspectRatio.toFloat()
                }
                mediaImageUri = images.opt("url")
                    ?.toString()
                    ?.ifEmpty { null }
                    ?.let(Uri::parse)
            }
            // The video ratio is applied after the screenshot ratio, so for video ads it wins
            // whenever both are present.
            if (hasVideoContent) {
                customAdContent.optJSONObject("video")?.let { video ->
                    val aspectRatio = video.optDouble("aspectRatio")
                    if (!aspectRatio.isNaN()) {
                        mediaContentAspectRatio = aspectRatio.toFloat()
                    }
                }
            }
        }
        if (starRating == null) {
            // A zero adRating is treated as no rating, so 0f gives null and 3.5f gives 3.5.
            starRating = ad.adRating.toDouble().takeIf { it != 0.0 }
        }
    }

    /**
     * Adds the primary view that InMobi builds for the layout's current width. Only a positive
     * height in its layout params updates the ratio, so MATCH_PARENT (-1) and WRAP_CONTENT (-2)
     * are skipped. For example, 600 by 300 gives 2.0.
     */
    private fun attachPrimaryView(nativeContent: InMobiNativeContent, context: Context, layout: FrameLayout) {
        val primaryContent = nativeContent.nativeAd.getPrimaryViewOfWidth(
            context, null, layout, layout.width
        )
        if (primaryContent != null) {
            layout.addView(primaryContent)
            val imageHeight = primaryContent.layoutParams.height
            if (imageHeight > 0) {
                nativeContent.mediaContentAspectRatio = primaryContent.layoutParams.width.toFloat() / imageHeight
            }
        }
    }

    /**
     * The first call builds and caches the layout, and later calls return that same view until
     * destroy clears it.
     */
    override fun createMediaContentView(context: Context): View {
        val layout = mediaLayout
        if (layout == null) {
            return FrameLayout(context).apply {
                layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                val nativeContent = this@InMobiNativeContent
                // post delays attaching the primary view until the layout's queued task runs,
                // rather than doing it while the view is being created.
                post { attachPrimaryView(nativeContent, context, this) }
                mediaLayout = this
            }
        }
        return layout
    }

    /**
     * No AdChoices view is supplied.
     */
    override fun createAdChoicesContentView(context: Context): View? {
        return null
    }

    override fun onRenderedInView(
        view: ViewGroup,
        container: ViewGroup,
        assets: NativeAdAssetViews,
        listener: MediationAdListener
    ) {
        // Clickable asset views are handed to overrideClickHandling, and onClick below forwards
        // each click to InMobi.
        overrideClickHandling(assets.clickableViews)
        nativeAd.resume()
    }

    override fun onDetachFromView(view: ViewGroup, container: ViewGroup, assets: NativeAdAssetViews) {
        nativeAd.pause()
    }

    override fun onClick(view: View) {
        nativeAd.reportAdClickAndOpenLandingPage()
    }

    /**
     * The base content is destroyed first, then the InMobi ad, and the cached layout is dropped so
     * that it is not reused.
     */
    override fun destroy() {
        super.destroy()
        nativeAd.destroy()
        mediaLayout = null
    }

    /**
     * Content counts as expired once the base says so or InMobi no longer reports the ad as ready.
     */
    override val isExpired: Boolean
        get() = super.isExpired || !nativeAd.isReady
}
