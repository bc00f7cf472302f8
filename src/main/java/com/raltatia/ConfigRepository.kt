package com.raltatia

/**
 * Stores the SDK's configuration and when each type of it was last updated.
 */
interface ConfigRepository {

    /**
     * True once a configuration has been stored.
     */
    val isInitialised: Boolean

    /**
     * The time in milliseconds when the configuration of the given type was last updated.
     */
    fun lastUpdateTime(type: String): Long
}
