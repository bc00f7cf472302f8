/*
 * Holds the signal ranges for each radio technology from the cell data KPI settings and hands them
 * out as DbmRangeThresholds. Gson fills seven integer lists, one for each technology or measure.
 * Each list is turned into thresholds once, on first request, and the same instance is returned
 * afterwards. The public getters reach those cached values through private helpers.
 */
package com.zalrobex.sdk.core.repository.server.datasource.api.response.kpi

import com.zalrobex.weplansdk.CellDataSettings
import com.zalrobex.weplansdk.DbmRangeThresholds
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CellDataSettingsResponse : CellDataSettings {

    /**
     * If a key is absent from the JSON, its list stays empty, and DbmRangeThresholds.from receives
     * that empty list.
     */
    @SerializedName("nrDbmRanges")
    @Expose
    private val nrDbmRanges: List<Int> = listOf()

    @SerializedName("lteDbmRanges")
    @Expose
    private val lteDbmRanges: List<Int> = listOf()

    @SerializedName("wcdmaRscpRanges")
    @Expose
    private val wcdmaRscpRanges: List<Int> = listOf()

    @SerializedName("wcdmaRssiRanges")
    @Expose
    private val wcdmaRssiRanges: List<Int> = listOf()

    @SerializedName("gsmDbmRanges")
    @Expose
    private val gsmDbmRanges: List<Int> = listOf()

    @SerializedName("cdmaDbmRanges")
    @Expose
    private val cdmaDbmRanges: List<Int> = listOf()

    @SerializedName("wifiRssiRanges")
    @Expose
    private val wifiRssiRanges: List<Int> = listOf()

    /**
     * These are lazy so that each list is read after Gson has filled it; building them at
     * construction would see only the empty defaults. Kotlin's default lazy is synchronized, so
     * concurrent first calls still yield one instance.
     */
    private val nrDbmThresholds by lazy { DbmRangeThresholds.from(nrDbmRanges) }
    private val lteDbmThresholds by lazy { DbmRangeThresholds.from(lteDbmRanges) }
    private val wcdmaRscpThresholds by lazy { DbmRangeThresholds.from(wcdmaRscpRanges) }
    private val wcdmaRssiThresholds by lazy { DbmRangeThresholds.from(wcdmaRssiRanges) }
    private val gsmDbmThresholds by lazy { DbmRangeThresholds.from(gsmDbmRanges) }
    private val cdmaDbmThresholds by lazy { DbmRangeThresholds.from(cdmaDbmRanges) }
    private val wifiRssiThresholds by lazy { DbmRangeThresholds.from(wifiRssiRanges) }

    /**
     * Private accessors between the overrides and the cached values; each one just returns its
     * lazy field.
     */
    private fun nrThresholds(): DbmRangeThresholds {
        return nrDbmThresholds
    }

    private fun lteThresholds(): DbmRangeThresholds {
        return lteDbmThresholds
    }

    private fun cdmaThresholds(): DbmRangeThresholds {
        return cdmaDbmThresholds
    }

    private fun gsmThresholds(): DbmRangeThresholds {
        return gsmDbmThresholds
    }

    private fun wcdmaRscpThresholdsOf(): DbmRangeThresholds {
        return wcdmaRscpThresholds
    }

    private fun wcdmaRssiThresholdsOf(): DbmRangeThresholds {
        return wcdmaRssiThresholds
    }

    private fun wifiRssiThresholdsOf(): DbmRangeThresholds {
        return wifiRssiThresholds
    }

    /**
     * Repeated calls return the same thresholds object, built from nrDbmRanges on the first call.
     */
    override fun getNrDbmRangeThresholds(): DbmRangeThresholds {
        return nrThresholds()
    }

    override fun getLteDbmRangeThresholds(): DbmRangeThresholds {
        return lteThresholds()
    }

    override fun getCdmaDbmRangeThresholds(): DbmRangeThresholds {
        return cdmaThresholds()
    }

    override fun getGsmDbmRangeThresholds(): DbmRangeThresholds {
        return gsmThresholds()
    }

    override fun getWcdmaRscpRangeThresholds(): DbmRangeThresholds {
        return wcdmaRscpThresholdsOf()
    }

    override fun getWcdmaRssiRangeThresholds(): DbmRangeThresholds {
        return wcdmaRssiThresholdsOf()
    }

    override fun getWifiRssiRangeThresholds(): DbmRangeThresholds {
        return wifiRssiThresholdsOf()
    }
}
