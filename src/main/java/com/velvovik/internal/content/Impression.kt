/*
 * Builds one impression record per shown mediated ad and serves as the AdContentInfo handed to
 * impression listeners. The constructor fixes revenue and source from the ad, sends event 2 and
 * registers the ad. onShown, onClick and updateRevenue then run at most once each, guarded by bits
 * in flags through markFlag. updateRevenue decides whether the ad's newer price replaces the first
 * one, updates the counters in ServiceLocator and posts onImpression. onImpression saves those
 * counters, reports revenue to the configured analytics targets, sends event 3 and logs a summary
 * line.
 */
package com.velvovik.internal.content

import android.os.Build
import android.util.Log
import com.velvovik.internal.appendThrowable
import com.velvovik.internal.findClass
import com.velvovik.internal.logMessage
import com.velvovik.internal.main.networkLabel
import com.velvovik.internal.mediation.AdapterRegistry
import com.velvovik.internal.services.AnomalyReport
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.DebugUnit
import com.velvovik.mediation.core.MediationAd
import com.velvovik.sdk.AdContentInfo
import com.velvovik.sdk.AdFormat
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdStatusHandler
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.roundToLong

internal class Impression(
    ad: MediationAd, override val format: AdFormat, val casId: String,
    time: Long, depth: Int
) : AdStatusHandler, AdContentInfo {

    /**
     * Resolved once, when the object is built, from the main adapter for casId; its settings,
     * parameters and events are read by the methods below.
     */
    val adRequest = ServiceLocator.getMainAdapter(casId).manager

    var source = AdapterRegistry.getDefault()
    override var cpm: Double = 0.0
    override var revenuePrecision: Int = ad.revenuePrecision
    var unitId: String = ad.unitId
    override var creativeId: String? = ad.creativeId
    override val creativeIdentifier: String?
        get() = creativeId

    val networkLabel = ad.networkLabel
    /**
     * Holds this impression's one-shot bits (FLAG_CONFIRMED_SHOW, FLAG_REVENUE_UPDATED,
     * FLAG_CONFIRMED_CLICK); it is only written through markFlag.
     */
    var flags = 0

    // AdContentInfo
    override val adType: AdType
        get() = when (format.value) {
            // Values 0, 5 and 6 all map to Banner; any value not listed yields AdType.None.
            0, 5, 6 -> AdType.Banner
            1 -> AdType.Interstitial
            2 -> AdType.Rewarded
            3 -> AdType.AppOpen
            4 -> AdType.Native
            else -> AdType.None
        }
    override val identifier: String
        get() = unitId
    override val network: String
        get() = source.getNetworkName()
    /**
     * cpm is a price per thousand, so this is the value of one impression: a cpm of 2.5 gives
     * 0.0025.
     */
    override val revenue: Double
        get() = cpm / 1000.0
    override val lifetimeRevenue: Double
        get() = revenueTotal
    override val impressionDepth: Int
        get() = ServiceLocator.impressionDepth
    /**
     * Reverses the scale: precision 0 reports 2, precision 1 reports 1, and any other value
     * reports 0.
     */
    override val priceAccuracy: Int
        get() = when (revenuePrecision) {
            0 -> 2
            1 -> 1
            else -> 0
        }
    override val sourceId: Int
        get() = source.sourceId
    override val sourceName: String
        get() = source.sourceName
    override val sourceUnitId: String
        get() = unitId
    /**
     * The running total is kept in millionths; 2500 micros reads as 0.0025.
     */
    override val revenueTotal: Double
        get() = ServiceLocator.totalRevenueMicros / 1000000.0
    override val versionInfo: String
        get() = try {
            // Any failure while fetching the adapter or its version gives an empty string instead
            // of an exception.
            source.getAdapter(true).getSDKVersion()
        } catch (e: Throwable) {
            ""
        }

    /**
     * Revenue and source must be set before the load event is built, because setAd reads the ad
     * together with this impression's state.
     */
    init {
        calculateRevenue(ad)
        updateSource(ad)
        val event = adRequest.events.createEvent(2)
        if (event != null) {
            event.setFormat(format)
            event.setAd(ad, null)
            event.setTime(time)
            event.setDepth(depth)
            event.send()
        }
        ServiceLocator.getAdRegistry().register(ad)
    }

    /**
     * Takes the source carried in AdExtras only when its sourceId matches the ad's; otherwise it
     * looks the source up by the ad's sourceId in AdapterRegistry.
     */
    fun updateSource(ad: MediationAd) {
        val extras = ad.extras
        if (extras is AdExtras) {
            val extrasSource = extras.source
            if (extrasSource != null && ad.sourceId == extrasSource.sourceId) {
                source = extrasSource
                return
            }
        }
        source = AdapterRegistry.getByIndex(ad.sourceId)
    }

    /**
     * Runs its body only on the first call, so depth and total revenue grow once per impression.
     * It returns false when it has already run and true otherwise; onImpression is posted to
     * CASHandler rather than run inline.
     */
    fun updateRevenue(ad: MediationAd, debugUnit: DebugUnit): Boolean {
        if (markFlag(FLAG_REVENUE_UPDATED)) return false

        // Send billing notice
        val extras = ad.extras
        if (extras != null) {
            val notice = extras.getParameter("cas_bid_bill")
            if (notice != null) {
                // The parameter is cleared before the notice is posted, so a later call that reads
                // the same extras cannot post it again.
                extras.setParameter("cas_bid_bill", null)
                if (CAS.settings.debugMode) {
                    val sourceName =
                        if (ad.sourceId == 32) ad.sourceName else AdNetwork.getDisplayName(ad.sourceId)
                    Log.v(TAG, "${debugUnit.logTag} > $sourceName: Post billing notice")
                }

                // The stored value is cast to Runnable and run through CASHandler.postIO.
                CASHandler.postIO(notice as Runnable)
            }
        }

        var anomaly = 0
        val oldRevenue = cpm
        val oldSource = source
        val skipFreshnessCheck = adRequest.parameters.getParameter("ignore_fresh_irld_sc") as? JSONArray
        // Listed sources, or source 30 without network 61 when nothing is listed, keep the previous revenue
        val state = if (skipFreshnessCheck != null && skipFreshnessCheck.length() > 0) {
            var matched = false
            for (i in 0 until skipFreshnessCheck.length()) {
                if ((oldSource.networkId == skipFreshnessCheck.optInt(i, -2))) {
                    matched = true
                    break
                }
            }
            // With a non-empty list, the new revenue is accepted only when the old source's
            // networkId is not listed; optInt falls back to -2 for entries that are not numbers.
            !matched
        } else {
            oldSource.sourceId != 30 || oldSource.networkId == 61
        }
        if (state) {
            val newRevenue = ad.costPerMille
            if (newRevenue > 0.0) {
                // Anomaly detection: Revenue fell more than 20%
                val settings = adRequest.settings
                val percentage =
                    if ((settings.flags and FLAG_CPM_FACTOR) == FLAG_CPM_FACTOR) settings.cpmFactor else 1f
                // The threshold is (1.2 - factor) of the old cpm. With a factor of 1, old 2.0 and
                // new 1.5, the drop of 0.5 exceeds 0.4, so FLAG_REVENUE_FELL is set.
                if (oldRevenue - newRevenue >
                    (1.0 - percentage + 0.2) * oldRevenue
                ) {
                    if (CAS.settings.debugMode) {
                        val sourceName =
                            if (ad.sourceId == 32) ad.sourceName else AdNetwork.getDisplayName(ad.sourceId)
                        Log.d(TAG, "${debugUnit.logTag} > $sourceName: Revenue fell more than 20%")
                    }
                    anomaly = anomaly or FLAG_REVENUE_FELL
                }
            } else if (ad.revenuePrecision == 0) {
                // Anomaly detection: Revenue undisclosed
                val sourceName =
                    if (ad.sourceId == 32) ad.sourceName else AdNetwork.getDisplayName(ad.sourceId)
                Log.w(TAG, "${debugUnit.logTag} > $sourceName: Revenue undisclosed")
                anomaly = anomaly or FLAG_REVENUE_UNDISCLOSED
            }
            unitId = ad.unitId
            creativeId = ad.creativeId
            revenuePrecision = ad.revenuePrecision
            calculateRevenue(ad)
            updateSource(ad)
        } else {
            // When the new price is rejected, the ad is rewritten with this impression's earlier
            // price and precision, so later readers of the ad see the values that were kept.
            ad.costPerMille = oldRevenue
            ad.revenuePrecision = revenuePrecision
        }
        ServiceLocator.impressionDepth++
        if (cpm > 0.0) {
            // Adds the impression's value in millionths: a cpm of 1.235 adds 1235.
            ServiceLocator.totalRevenueMicros += (cpm * 1000.0).roundToLong()
        }
        CASHandler.post { onImpression(anomaly, ad, oldRevenue) }
        return true
    }

    /**
     * Precision 0 forces cpm to 0. Otherwise the ad's costPerMille is scaled by cpmFactor (when
     * that flag is set) and rounded to three decimals: 1.23456 × 1 gives 1234.56, which rint makes
     * 1235, so the result is 1.235.
     */
    fun calculateRevenue(ad: MediationAd) {
        cpm = if (revenuePrecision == 0) 0.0
        else {
            val settings = adRequest.settings
            val floatEstimate =
                if ((settings.flags and FLAG_CPM_FACTOR) == FLAG_CPM_FACTOR) settings.cpmFactor else 1f
            Math.rint(ad.costPerMille * floatEstimate * 1000.0) / 1000.0
        }
    }

    /**
     * The label, when present, is appended straight after the source name with no separator.
     */
    fun getNetworkDisplayName(): String {
        val label = networkLabel
        return if (label == null) source.sourceName
        else source.sourceName + label
    }

    fun onClick(ad: MediationAd, debugUnit: DebugUnit) {
        if (CAS.settings.debugMode) {
            val sourceName =
                if (ad.sourceId == 32) ad.sourceName else AdNetwork.getDisplayName(ad.sourceId)
            Log.d(TAG, "${debugUnit.logTag} > $sourceName: Click")
        }
        // Logging happens on every click, but event 4 is posted only for the first one.
        if (markFlag(FLAG_CONFIRMED_CLICK)) return
        val event = adRequest.events.createEvent(4)
        if (event != null) {
            event.setFormat(format)
            event.setAd(ad, null)
            CASHandler.post(event)
        }
    }

    /**
     * Returns true when every bit of flag is already set, and sets them otherwise. With flags 1,
     * markFlag(2) makes flags 3 and returns false; a second markFlag(2) returns true.
     */
    fun markFlag(flag: Int): Boolean {
        if ((flags and flag) == flag) return true
        flags = flags or flag
        return false
    }

    /**
     * Returns false for a repeated show. The ad's fields are copied in only while updateRevenue
     * has not yet run, so they cannot overwrite a revenue that has already been accepted.
     */
    fun onShown(ad: MediationAd, debugUnit: DebugUnit): Boolean {
        if (markFlag(FLAG_CONFIRMED_SHOW)) return false
        if ((flags and FLAG_REVENUE_UPDATED) != FLAG_REVENUE_UPDATED) {
            unitId = ad.unitId
            creativeId = ad.creativeId
            revenuePrecision = ad.revenuePrecision
            calculateRevenue(ad)
            updateSource(ad)
        }

        if (CAS.settings.debugMode) {
            val sourceName =
                if (ad.sourceId == 32) ad.sourceName else AdNetwork.getDisplayName(ad.sourceId)
            Log.d(TAG, "${debugUnit.logTag} > $sourceName: Shown creative ${ad.creativeId} ")
        }
        // A source parameter irld_on_show equal to 1 finalises the revenue immediately at show
        // time.
        if (source.getParameters().getIntParameter("irld_on_show", 0) == 1) {
            updateRevenue(ad, debugUnit)
        }
        return true
    }

    /**
     * Runs on CASHandler after updateRevenue. It saves the counters first, so they persist even if
     * reporting fails later.
     */
    private fun onImpression(anomaly: Int, ad: MediationAd, previousCpm: Double) {
        val context = ServiceLocator.contextService.context
        if (context != null) {
            try {
                val prefs = context.getSharedPreferences("com.cleversolutions.ads.file", 0)
                val editor = prefs.edit()
                editor.putInt("prefs_impression_depth", ServiceLocator.impressionDepth)
                editor.putLong("prefs_impression_revenue", ServiceLocator.totalRevenueMicros)
                editor.apply()
            } catch (e: Throwable) {
                logMessage("Service: Edit CAS Prefs failed", appendThrowable(e, StringBuilder(": ")), Log.ERROR, TAG)
            }
        }
        val settings = adRequest.settings
        // Revenue reporting is skipped entirely when the precision is 0 or the source id is 31.
        if (revenuePrecision != 0 && source.sourceId != 31) {
            // The labelled do-while(false) runs once; each break@tenjin leaves the reporting block
            // and continues with the steps below it.
            tenjin@ do {
                if ((settings.flags and FLAG_REPORT_TENJIN) == FLAG_REPORT_TENJIN) {
                    // Report to Tenjin
                    val tenjinApi = ServiceLocator.tenjin ?: break@tenjin
                    val tenjinInstance = tenjinApi.instance ?: run {
                        val tenjinClass = findClass("com.tenjin.android.TenjinSDK")
                        if (tenjinClass == null) {
                            if (CAS.settings.debugMode) {
                                Log.d(TAG, "Tenjin Service: SDK Not included")
                            }
                            ServiceLocator.tenjin = null
                        }
                        tenjinApi.createInstance(tenjinClass)
                    } ?: break@tenjin
                    val impressionMethod = tenjinApi.impressionMethod ?: break@tenjin

                    // Precision 0 maps to undisclosed, 1 to bid, and any other value to floor.
                    val revenueTypeParam = when (revenuePrecision) {
                        0 -> "undisclosed"
                        1 -> "bid"
                        else -> "floor"
                    }
                    try {
                        impressionMethod.invoke(
                            tenjinInstance, JSONObject()
                                .put("ad_unit_id", unitId)
                                .put("creative_id", creativeId ?: JSONObject.NULL)
                                .put("network_name", getNetworkDisplayName())
                                .put("revenue", cpm)
                                .put("revenue_precision", revenueTypeParam)
                                .put("format", format.label.lowercase())
                                .put("ad_revenue_currency", "USD")
                        )
                        if (CAS.settings.debugMode) {
                            Log.v(TAG, "Tenjin Service: Impression event")
                        }
                    } catch (e: Throwable) {
                        logMessage(
                            "Tenjin Service: Impression event failed",
                            appendThrowable(e, StringBuilder(": ")), Log.ERROR, TAG
                        )
                    }
                }
            } while (false)
            val settingsFlags = settings.flags
            val f1 = (settingsFlags and FLAG_REPORT_FIREBASE) == FLAG_REPORT_FIREBASE
            val f2 = (settingsFlags and FLAG_REPORT_FACEBOOK) == FLAG_REPORT_FACEBOOK
            if (f1 || f2) {
                // Bundling applies to all formats, or only to ad-view formats under
                // FLAG_BUNDLE_AD_VIEW_REVENUE. Bundled revenue is summed in millionths and saved,
                // not logged per impression.
                if ((settingsFlags and FLAG_BUNDLE_ALL_REVENUE) == FLAG_BUNDLE_ALL_REVENUE ||
                    ((settingsFlags and FLAG_BUNDLE_AD_VIEW_REVENUE) == FLAG_BUNDLE_AD_VIEW_REVENUE
                            && format.isAdView)
                ) {
                    if (cpm > 0.0) {
                        // Add revenue to the analytics bundle
                        settings.bundleRevenue += (cpm * 1000.0).roundToLong()
                        val context3 = ServiceLocator.contextService.context
                        if (context3 != null) {
                            try {
                                val prefs = context3.getSharedPreferences("com.cleversolutions.ads.file", 0)
                                val editor = prefs.edit()
                                editor.putLong("impression_revenue_bundle", settings.bundleRevenue)
                                editor.apply()
                            } catch (e: Throwable) {
                                logMessage(
                                    "Service: Edit CAS Prefs failed",
                                    appendThrowable(e, StringBuilder(": ")), Log.ERROR, TAG
                                )
                            }
                        }
                        if (CAS.settings.debugMode) {
                            Log.d(TAG, "Analytics service: Impression added to bundle")
                        }
                    }
                } else {
                    // The two target flags are passed in the order f2, f1.
                    ServiceLocator.analytics?.logImpression(
                        getNetworkDisplayName(),
                        format.label,
                        unitId,
                        revenue,
                        settings.analyticsParams,
                        f2, f1
                    )
                }
            }
        }
        val event = adRequest.events.createEvent(3)
        if (event != null) {
            event.setFormat(format)
            // The event carries the price from before updateRevenue, so receivers can compare it
            // with the final cpm.
            event.setAd(ad, previousCpm)
            event.run()
        }

        if (anomaly != 0) {
            AnomalyReport(anomaly, casId, null, source.sourceId, format, null).run()
        }
        val builder = StringBuilder(format.label).append(" Ad Impression ")
            .append(getNetworkDisplayName())
        val revenue = revenue
        if (revenue > 0.0) {
            builder.append(" | Value ")
                .append(
                    when (revenuePrecision) {
                        1 -> "="
                        2 -> ">"
                        3 -> "~"
                        else -> "?"
                    }
                )
                .append(" ")
            val moneyFormat = ServiceLocator.moneyFormat.format(revenue)
            builder.append("$$moneyFormat")
        }

        val creativeId = creativeId
        if (creativeId != null && creativeId.isNotEmpty()) {
            builder.append(" | CreativeId: ").append(creativeId)
        }
        builder.append(" | UnitId: ").append(unitId)
        val country = ServiceLocator.regionInfo.country
        if (country != null) {
            builder.append(" | Country: ").append(country)
        }
        builder.append(" | CAS: 4.3.0")
            .append(" | API: ").append(Build.VERSION.SDK_INT)
            .append(" | Device: ").append(Build.MANUFACTURER)
            .append(" ").append(Build.MODEL)
        Log.i(TAG, builder.toString())

        ServiceLocator.impressionListener.onImpression(ad)
    }

    companion object {
        private const val TAG = "CAS.AI"
        /**
         * FLAG_REVENUE_FELL and FLAG_REVENUE_UNDISCLOSED are anomaly bits passed to AnomalyReport.
         * The FLAG_REPORT_*, FLAG_CPM_FACTOR and FLAG_BUNDLE_* bits are tested against the
         * manager's settings.flags, not against this object's flags.
         */
        private const val FLAG_CONFIRMED_SHOW = 1
        private const val FLAG_REVENUE_UPDATED = 1 shl 1 // 2
        private const val FLAG_CONFIRMED_CLICK = 1 shl 3 // 8
        private const val FLAG_REVENUE_FELL = 1 shl 5 // 32
        private const val FLAG_REVENUE_UNDISCLOSED = 1 shl 6 // 64
        private const val FLAG_REPORT_FIREBASE = 1 shl 7 // 128
        private const val FLAG_REPORT_FACEBOOK = 1 shl 8 // 256
        private const val FLAG_CPM_FACTOR = 1 shl 9 // 512
        private const val FLAG_BUNDLE_ALL_REVENUE = 1 shl 10 // 1024
        private const val FLAG_BUNDLE_AD_VIEW_REVENUE = 1 shl 11 // 2048
        private const val FLAG_REPORT_TENJIN = 1 shl 12 // 4096
    }
}
