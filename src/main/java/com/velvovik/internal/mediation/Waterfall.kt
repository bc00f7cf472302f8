/*
 * Loads ads one unit at a time in array order on CASHandler. start links the controller and posts
 * run, which skips units below minLevel or marked to skip, stops at the price floor, serves a
 * cached same-size ad, or starts one load and waits. onUnitFinished advances past a failed current
 * unit and reposts run. currentIndex equal to units.size means no pass is active. A non-negative
 * restartIndex lets the next pass resume where a cached ad was last served.
 */
package com.velvovik.internal.mediation

import android.util.Log

import com.velvovik.internal.services.ServiceLocator
import com.velvovik.mediation.core.MediationAdBid
import com.velvovik.sdk.base.CASHandler
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.android.CAS

internal class Waterfall(val units: Array<AdUnitTask>, fromStart: Boolean) : Runnable, UnitContainer {

    /**
     * Stays null until start; run and onUnitFinished do nothing without it.
     */
    private var controller: WaterfallController? = null
    /**
     * start resets the position only when idle, so calling it during a pass continues from the
     * current unit.
     */
    private var currentIndex: Int = units.size
    private var restartIndex: Int = if (fromStart) 0 else -1

    override val logTag: String
        get() = "${controller?.logTag ?: "Unlinked"} > Waterfall"

    /**
     * Binds every unit to this container so its load callbacks come back here.
     */
    init {
        units.forEach {
            it.bindTo(this)
        }
    }

    fun start(controller: WaterfallController) {
        this.controller = controller
        if (currentIndex >= units.size) {
            // A non-negative restartIndex is the remembered position; a negative one begins at 0.
            currentIndex = restartIndex.coerceAtLeast(0)
            if (CAS.settings.debugMode) {
                Log.v("CAS.AI", "$logTag: Begin request from place $currentIndex")
            }
        }
        CASHandler.post(this)
    }

    override fun run() {
        val controller = controller ?: return

        // The pass keeps its position and returns without advancing.
        if (ServiceLocator.postponeIfNeeded(this)) {
            if (CAS.settings.debugMode) {
                Log.v("CAS.AI", "$logTag: Request was postponed")
            }
            return
        }

        val adRequest = controller.request
        // With no request the pass ends at once and the waterfall becomes idle.
        if (adRequest == null) {
            if (CAS.settings.debugMode) {
                Log.d("CAS.AI", "$logTag: Skipped with no load params")
            }
            logStateAndFinish(controller)
            return
        }

        while (currentIndex < units.size) {
            val unit = units[currentIndex]
            if (unit.info.level < controller.minLevel) {
                currentIndex++
                continue
            }

            // Breaking here ends the pass at the first unit priced below a positive floor, even if
            // later units are priced higher.
            val floor = controller.floor
            if (floor > 0f && unit.request.price < floor) {
                if (CAS.settings.debugMode) {
                    Log.d("CAS.AI", "$logTag: Skipped with floor $floor")
                }
                break
            }

            // The unit is still loading
            if (unit.status == 10) return

            if (unit.shouldSkip()) {
                currentIndex++
                continue
            }

            // A cached ad of the right size is handed to the controller and ends the pass. A size
            // mismatch destroys the ad, and the unit then reloads below.
            if (unit.isAdCached) {
                if (adRequest.isSameSize(unit.request)) {
                    controller.notifyUnit(unit, this)
                    controller.reportPrice(unit.request.price)
                    // Only when remembering is enabled; the next start then resumes at this unit
                    // instead of 0.
                    if (restartIndex >= 0) {
                        restartIndex = currentIndex
                    }
                    break
                }
                if (CAS.settings.debugMode) {
                    Log.d("CAS.AI", "${unit.logTag}: The ad will be destroyed due to a change in the requested ad size.")
                }
                unit.destroy()
            }
            // Resets the unit, copies the request and starts the load, then returns until
            // onUnitFinished reports back.
            if (unit.status != 10) {
                unit.loadError = null
                unit.ad = null
                unit.status = 10
                unit.request.copyFrom(adRequest)
                unit.request.setCallback(unit)
                unit.request.load()
            }
            controller.notifyUnit(unit, this)
            return
        }
        // Running past the last unit with remembering on makes the next pass start at 0; with 4
        // units, currentIndex reaches 4 and restartIndex becomes 0.
        if (restartIndex >= 0 && currentIndex >= units.size) {
            restartIndex = 0
        }
        logStateAndFinish(controller)
    }

    private fun logStateAndFinish(controller: WaterfallController) {
        // Marks the waterfall idle before the controller is told it is done.
        currentIndex = units.size
        if (CAS.settings.debugMode && units.isNotEmpty()) {
            // One char per unit describing its state
            Log.v("CAS.AI", buildString {
                append(logTag)
                append(": ")
                units.forEach { unit ->
                    when (unit.status) {
                        1 -> append('_')
                        10 -> append('~')
                        15 -> append('_')
                        16 -> append('>')
                        else -> append(if (unit.isAdCached) '+' else if (unit.loadError == null) '*' else '-')
                    }
                }
            })
        }
        controller.onWaterfallComplete()
    }

    override fun onUnitWon(winner: AdUnitTask) {
        // Nothing
    }

    override fun onUnitReplaced(winner: AdUnitTask, replaced: AdUnitTask) {
        // Nothing
    }

    /**
     * A failure advances the position only if it came from the current unit. run is reposted only
     * if a pass was active when the callback arrived.
     */
    override fun onUnitFinished(task: AdUnitTask, loaded: Boolean) {
        val controller = controller ?: return
        val index = currentIndex
        if (loaded) {
            val auctionData = task.ad
            // Bid ads are rejected: the unit is destroyed, marked failed and reported to the
            // controller.
            if (auctionData is MediationAdBid) {
                val error = AdError(10, "Bid Ad not supported in the processing")
                val network = auctionData?.let { data ->
                    if (data.sourceId == 32) data.sourceName
                    else AdNetwork.getDisplayName(data.sourceId)
                } ?: "null"
                Log.e("CAS.AI", "${task.logTag} > $network: $error")
                task.destroy()
                task.onLoadFailed(error, true)
                controller.notifyUnit(task, this)
            } else {
                controller.reportPrice(task.request.price)
            }
        } else if (index < units.size && units[index] == task) {
            currentIndex = index + 1
            controller.notifyUnit(task, this)
        }
        if (index < units.size) {
            CASHandler.post(this)
        }
    }

    /**
     * Returns the first cached unit in array order, whatever the current position.
     */
    fun findCachedUnit(): AdUnitTask? {
        return units.find { it.isAdCached }
    }

    override fun unitCount(): Int = units.size

    override fun getUnit(index: Int): AdUnitTask = units[index]
}
