/*
 * Builds the bidding group and waterfall for one ad format from remote mediation data and price
 * floors, then joins them under an AdUnitSet. createUnits first turns each positive price floor
 * into a content request through createContentItem and sorts the requests by price. A second pass
 * moves each request that can bid into the bid list, or drops it after a mediation migration, and
 * sets its slot to null. A third pass puts the remaining requests into the waterfall and may
 * append Endless and LastPage tail entries. Waterfall and BidGroup get their controller only after
 * the AdUnitSet that takes them has been constructed.
 */
package com.velvovik.internal.mediation

import android.util.Log
import com.velvovik.internal.bidding.BaseBidRequest
import com.velvovik.internal.bidding.BidGroup
import com.velvovik.internal.bidding.BidResult
import com.velvovik.internal.bidding.BiddingUnitRequest
import com.velvovik.internal.bidding.RtbBidSource
import com.velvovik.internal.bidding.source.ChartboostBidRequest
import com.velvovik.internal.bidding.source.CasBidRequest
import com.velvovik.internal.bidding.source.CasExchangeBidRequest
import com.velvovik.internal.bidding.source.InMobiBidRequest
import com.velvovik.internal.bidding.source.VungleBidSource
import com.velvovik.internal.bidding.source.YandexBidSource
import com.velvovik.internal.bidding.source.YsoBidRequest
import com.velvovik.internal.content.AdContentRequest
import com.velvovik.internal.formatToLog
import com.velvovik.internal.main.ContentFactory
import com.velvovik.internal.main.RemoteData
import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.MediationAdapter
import com.velvovik.mediation.core.MediationAdapterBase
import com.velvovik.mediation.core.MediationRtbAdapter
import com.velvovik.sdk.AdFormat
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import java.util.Locale

/**
 * Holds no state of its own; every list is built fresh on each call.
 */
object MediationUnitFactory {

    /**
     * Returns null only when no floor produced a request and ServiceLocator is not ready. Price
     * floor i pairs with mediation i. For example, floors [0.5, 0, 2.0] over three mediations
     * whose names do not start with "Core" give requests for indexes 0 and 2, sorted as 2.0 then
     * 0.5.
     */
    fun createUnits(
        format: AdFormat,
        casId: String,
        remoteData: RemoteData,
        priceFloors: FloatArray?
    ): AdUnitSet? {
        val mediationList = remoteData.mediations
        // The half-size capacity is only a starting hint, and the list grows as needed.
        val items = ArrayList<AdContentRequest?>(mediationList.size / 2)

        // Floors at or below zero, floors past the end of the mediation list and mediations named
        // with a "Core" prefix produce no request.
        priceFloors?.forEachIndexed { index, price ->
            if (price > 0 && index < mediationList.size && mediationList[index].name?.startsWith("Core") != true) {
                items.add(createContentItem(format, mediationList[index], price.toDouble(), casId))
            }
        }
        // createContentItem never returns null, so the null branch of the comparator does not
        // arise at this point.
        if (items.size > 1) {
            // Highest price first
            items.sortWith { requestA, requestB ->
                if (requestA == null || requestB == null) 0
                else requestB.price.compareTo(requestA.price)
            }
        } else if (items.isEmpty() && !ServiceLocator.isReady()) {
            return null
        }

        val biddingRequests = arrayListOf<BidResult>()
        val formatBit = format.bit
        // Used only for the extra native bid request made when formatBit is 1.
        val formatBitWithNative = formatBit or 8
        // Format value 0 bids with a BANNER size and value 5 with MEDIUM_RECTANGLE; every other
        // format passes a null size.
        val bannerSize = when (format.value) {
            0 -> AdSize.BANNER
            5 -> AdSize.MEDIUM_RECTANGLE
            else -> null
        }
        // Setting a slot to null marks the request as consumed, so the waterfall pass below
        // ignores it.
        items.forEachIndexed { index, item ->
            if (item == null) return@forEachIndexed
            val data = item.mediationData ?: return@forEachIndexed
            val settings = item.adapter ?: return@forEachIndexed
            val supportFormats = settings.supportBidding()
            // The adapter must support bidding for this format's bit. MEDIUM_RECTANGLE is the one
            // exception and may fall back to the banner bit.
            if (supportFormats and formatBit != formatBit) {
                if (format == AdFormat.MEDIUM_RECTANGLE) {
                    val state = supportFormats and AdFormat.BANNER.bit
                    if (state != AdFormat.BANNER.bit)
                        return@forEachIndexed
                } else return@forEachIndexed
            }

            // Locale.ROOT keeps the match on "is", "max" and "admob" independent of the device
            // language.
            val migrateTo = data.getStrParameter("mediation")?.toLowerCase(Locale.ROOT)
            when (migrateTo) {
                "is" -> MediationConstants.IS
                "max" -> MediationConstants.MAX
                "admob" -> MediationConstants.ADMOB
                else -> null
            }?.let {
                // Migration runs only when the target differs from the current type. Each of the
                // two steps has its own guard, so the connect step still runs if
                // migrateToMediation throws. The request is then committed and goes into neither
                // the bid list nor the waterfall.
                if (it != data.type) {
                    if (CAS.settings.debugMode) {
                        Log.println(
                            Log.VERBOSE,
                            "CAS.AI",
                            "${settings.getLogTag()}: Migrate to '${migrateTo!!.uppercase()}' mediation"
                        )
                    }
                    try {
                        settings.migrateToMediation(it.id)
                    } catch (e: Throwable) {
                        Log.println(
                            Log.WARN,
                            "CAS.AI",
                            "${settings.getLogTag()}: Migrate to mediation failed${
                                e.formatToLog(StringBuilder(": "))
                            }"
                        )
                    }
                    try {
                        it.getAdapter(true).connectToOwnMediation(data)
                    } catch (e: Throwable) {
                        Log.println(
                            Log.WARN,
                            "CAS.AI",
                            "${settings.getLogTag()}: Connect to mediation failed${
                                e.formatToLog(
                                    StringBuilder(": ")
                                )
                            }"
                        )
                    }
                    settings.config.commit()
                    items[index] = null
                    return@forEachIndexed
                }
            }

            // Without bit 1024 the request does not bid and stays in the list for the waterfall.
            if (supportFormats and 1024 != 1024) return@forEachIndexed

            try {
                biddingRequests.add(when {
                    // client_bid_flow defaults to 1. Any other value skips the adapter-type checks
                    // and goes straight to createBidSource.
                    settings.config.getIntParameter("client_bid_flow", 1) == 1 ->
                        if (settings is MediationAdapter) {
                            // When formatBit is 1 and bit 512 is supported, a native bid request
                            // is added on top of the regular one. That request is appended
                            // directly here, while the outer add receives the result of the second
                            // initBidding.
                            if (formatBit == 1 &&
                                supportFormats and 512 == 512
                            ) {
                                settings.initBidding(formatBitWithNative, data, null)?.let {
                                    BiddingUnitRequest(it, item).also { request ->
                                        request.contentRequest.format = AdFormat.NATIVE
                                        biddingRequests.add(request)
                                    }
                                    settings.config.commit()
                                    items[index] = null
                                }
                            }
                            settings.initBidding(formatBit, data, bannerSize)?.let {
                                BiddingUnitRequest(it, item)
                            }
                        } else if (settings is MediationRtbAdapter) {
                            if (item.isAllowed(settings.config))
                                RtbBidSource(data, item)
                            else null
                        } else createBidSource(item, data, settings, remoteData)
                    else -> createBidSource(item, data, settings, remoteData)
                } ?: return@forEachIndexed)
                settings.config.commit()
                items[index] = null
            } catch (e: Throwable) {
                Log.println(
                    Log.ERROR,
                    "CAS.AI",
                    "${settings.getLogTag()}: ${format.label}${
                        e.formatToLog(StringBuilder(": "))
                    }"
                )
            }
        }

        // hasLoopLink starts equal to isLooping and turns false once a kept entry has type id 13.
        // The Endless entry below is appended only in that case.
        val isLooping = remoteData.endless != 0
        var hasLoopLink = isLooping
        val itemReadyForAllocation = arrayListOf<AdUnitEntry>()
        items.forEach {
            if (it == null) return@forEach
            val data = it.mediationData ?: return@forEach
            val settings = it.adapter ?: return@forEach
            // Requests whose config has bidding disabled are left out of the waterfall as well.
            if (!settings.config.isBiddingEnabled) return@forEach
            if (hasLoopLink && data.type.id == 13)
                hasLoopLink = false

            itemReadyForAllocation.add(AdUnitEntry(data, it))
        }
        // Both tail entries carry a price of -1.0, and both depend on the LAST_PAGE adapter
        // resolving to something other than NoAdapter.
        if (isLooping && !hasLoopLink && MediationConstants.LAST_PAGE.getAdapter(false) != NoAdapter) {
            val data = MediationData(MediationConstants.ENDLESS, "Endless", 12)
            createContentItem(format, data, -1.0, casId).also {
                it.label = data.name
                itemReadyForAllocation.add(AdUnitEntry(data, it))
            }
        }
        if ((isLooping || ServiceLocator.isReady()) && MediationConstants.LAST_PAGE.getAdapter(false) != NoAdapter) {
            val data = MediationData(MediationConstants.LAST_PAGE, null, 14)
            itemReadyForAllocation.add(AdUnitEntry(data, createContentItem(format, data,
                -1.0, casId).also { it.label = "LastPage" }))
        }
        var maxLoadPriority = 0
        var maxPresentPriority = 0
        // The priority caps stay 0 unless the format is not REWARDED, there are at least 10
        // waterfall entries and format flag bit 1 is clear. For example, bid priorities 3 and 5
        // with waterfall priorities 4 and 7 give a load cap of 5 and a present cap of 7.
        if (format != AdFormat.REWARDED && itemReadyForAllocation.size >= 10 &&
            remoteData.formatFlags[format.value] and 1 != 1
        ) {
            biddingRequests.forEach {
                val priority = it.mediationData.priority
                if (priority > maxLoadPriority) {
                    maxLoadPriority = priority
                }
            }
            maxPresentPriority = maxLoadPriority
            itemReadyForAllocation.forEach {
                val priority = it.mediationData.priority
                if (priority > maxPresentPriority) {
                    maxPresentPriority = priority
                }
            }
        }
        // Format flag bit 2 configures the Waterfall and bit 8 configures the AdUnitSet.
        val waterfall = Waterfall(itemReadyForAllocation.toTypedArray(),
            remoteData.formatFlags[format.value] and 2 == 2
        )
        val bidGroup = BidGroup(biddingRequests.toTypedArray(), maxLoadPriority)
        val controller = AdUnitSet(
            format,
            bidGroup,
            waterfall,
            maxPresentPriority,
            remoteData.formatFlags[format.value] and 8 == 8
        )
        // These links are set after construction because the AdUnitSet itself takes the waterfall
        // and the bid group as arguments.
        waterfall.controller = controller
        bidGroup.controller = controller

        if (biddingRequests.isNotEmpty()) {
            if (CAS.settings.debugMode) {
                Log.println(
                    Log.DEBUG, "CAS.AI",
                    "${bidGroup.getLogTag()}: Init ${biddingRequests.size} ad units"
                )
            }
        }
        if (CAS.settings.debugMode) {
            Log.println(
                Log.DEBUG, "CAS.AI",
                "${waterfall.getLogTag()}: Init ${itemReadyForAllocation.size} ad units"
            )
        }
        return controller
    }

    /**
     * If the type resolves to NoAdapter, mediationData and adapter are left as ContentFactory
     * created them, and the request still counts as an item.
     */
    private fun createContentItem(format: AdFormat, data: MediationData, price: Double, casId: String): AdContentRequest {
        return ContentFactory.create(format, casId).apply {
            this.price = price
            data.type.getAdapter(true).let {
                if (it !== NoAdapter) {
                    mediationData = data
                    adapter = it
                }
            }
        }
    }

    /**
     * Returns a source for network ids 1, 15, 3, 10, 25 and 27 only when the request is allowed by
     * its config. Each of these calls config.prepare before constructing the source. Id 8 always
     * returns a CasExchangeBidRequest and only sets the label when the request is not allowed. Any
     * other id, or a disallowed request, yields null.
     */
    private fun createBidSource(item: AdContentRequest,
                                data: MediationData,
                                settings: MediationAdapterBase,
                                remote: RemoteData): BaseBidRequest? {
        val config = settings.config
        // Bid source is chosen by the network id of the mediation type
        when (data.type.id) {
            1 ->
                if (item.isAllowed(config)) {
                    config.prepare(remote, data)
                    return InMobiBidRequest(data, item, config)
                }
            15 ->
                if (item.isAllowed(config)) {
                    config.prepare(remote, data)
                    return YandexBidSource(data, item, config.getStrParameter("endpoint"))
                }
            3 ->
                if (item.isAllowed(config)) {
                    config.prepare(remote, data)
                    return ChartboostBidRequest(data, item, config)
                }
            10 ->
                if (item.isAllowed(config)) {
                    config.prepare(remote, data)
                    return VungleBidSource(data, item, config)
                }
            25 ->
                if (item.isAllowed(config)) {
                    config.prepare(remote, data)
                    return YsoBidRequest(data, item, config.getStrParameter("endpoint"))
                }
            27 ->
                if (item.isAllowed(config)) {
                    config.prepare(remote, data)
                    return CasBidRequest(data, item, config)
                }
            8 -> {
                if (!item.isAllowed(config)) {
                    item.label = data.name
                }
                config.prepare(remote, data)
                return CasExchangeBidRequest(data, item, config.getStrParameter("endpoint"))
            }
        }
        return null
    }
}
