/*
 * Abstract base for loading one kind of config. Subclasses supply the type key and the update,
 * trigger, scheduling and timestamp steps. shouldInitialiseConfig decides whether a refresh is
 * due, using the repository's initialised flag and that type's last update time.
 */
package com.raltatia.sdk.domain.task

import com.raltatia.ConfigRepository
import com.raltatia.DateTimeRepository
import com.raltatia.DownloadResult
import org.json.JSONException

abstract class ConfigInitialiser(
        private val configRepository: ConfigRepository,
        private val dateTimeRepository: DateTimeRepository
) {

    abstract val configType: String
    abstract var onConfigUpdatedListener: OnConfigUpdatedListener?

    val shouldInitialiseConfig: Boolean
        get() {
            // The boundary counts as stale: if the last update was at 1,000 and now is 86,401,000,
            // the difference is 86,400,000, so it returns true even when initialised.
            val currentTimeMillis: Long = dateTimeRepository.currentTimeMillis
            val lastUpdatedTime = configRepository.lastUpdateTime( configType)

            // The config is considered stale after one day (86,400,000 ms)
            return !configRepository.isInitialised || currentTimeMillis - lastUpdatedTime >= 86_400_000L
        }

    abstract fun initialiseTriggersFromConfig()

    abstract fun updateConfig()

    @Throws(JSONException::class)
    abstract fun updateConfig(configJson: String)

    abstract fun scheduleTasksFromConfig()

    abstract fun updateLastConfigTime()

    /**
     * Reports update outcomes that bring no change: an unmodified config, or a failed download
     * along with its result.
     */
    interface OnConfigUpdatedListener {
        fun onConfigNotModified()
        fun onConfigUpdateError(requestResult: DownloadResult)
    }

}
