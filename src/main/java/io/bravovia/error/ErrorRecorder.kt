package io.bravovia.error

import android.content.Context
import io.bravovia.BravoviaLog
import io.bravovia.api.ApiProvider
import io.bravovia.config.ConfigProvider
import io.bravovia.error.factories.ErrorRecordFactory
import io.bravovia.error.models.ErrorConfig
import io.bravovia.error.models.ErrorDetails
import io.bravovia.partners.PartnerAdapter

object ErrorRecorder {

    private fun readErrorSettings(): ErrorConfig? {
        // A missing config or a missing errorCollector section both read as null.
        return ConfigProvider.config.value?.errorCollector
    }

    private fun isErrorRecordingEnabled(): Boolean {
        // A null enabled flag counts as disabled.
        return readErrorSettings()?.enabled == true
    }

    /**
     * Send error. Will quietly return if disabled, but otherwise it must be called in a coroutine.
     */
    suspend fun recordErrorBlock(buildErrorDetails: suspend () -> ErrorDetails): Boolean {
        // Checked first so the builder block never runs while recording is off.
        if (!isErrorRecordingEnabled()) {
            return false
        }

        // Failures from building, sending or reading the response are logged and turned into
        // false, so callers never see an exception.
        return runCatching {
            val errorApi = ApiProvider.errorApi()
            val errorDetails = buildErrorDetails()
            val response = errorApi.sendError(errorDetails)
            response.success
        }.onFailure { BravoviaLog.v("Could not record error", it) }
            .getOrDefault(false)
    }

    /**
     * Send error. Will quietly return if disabled, but otherwise it must be called in a coroutine.
     * This method wraps the parameters in a builder block.
     */
    suspend fun recordError(context: Context, adapter: PartnerAdapter, error: Throwable): Boolean {
        return recordErrorBlock {
            ErrorRecordFactory.createErrorDetails(context, adapter, error)
        }
    }
}
