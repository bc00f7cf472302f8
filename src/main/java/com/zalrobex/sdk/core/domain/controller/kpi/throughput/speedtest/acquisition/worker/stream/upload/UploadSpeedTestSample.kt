package com.zalrobex.sdk.core.domain.controller.kpi.throughput.speedtest.acquisition.worker.stream.upload

/**
 * One sample taken while a speed test upload stream runs.
 */
interface UploadSpeedTestSample
