package com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.download

/**
 * One sample taken while a speed test download stream runs.
 */
interface DownloadStreamSample
