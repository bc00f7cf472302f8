/*
 * A Gson type token that keeps the generic element type when reading lists of stream results.
 */
package com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream

import com.zalrobex.weplansdk.SpeedTestStreamResult
import com.google.gson.reflect.TypeToken

class SpeedTestStreamResultListType : TypeToken<List<SpeedTestStreamResult>>()
