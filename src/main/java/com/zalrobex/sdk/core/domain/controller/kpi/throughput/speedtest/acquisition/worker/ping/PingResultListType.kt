/*
 * A Gson type token that keeps the generic element type when reading lists of ping results.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.ping

import com.zalrobex.weplansdk.SpeedTestPingResult
import com.google.gson.reflect.TypeToken

class PingResultListType : TypeToken<List<SpeedTestPingResult>>()
