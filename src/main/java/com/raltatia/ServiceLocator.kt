package com.raltatia

/**
 * Hands the SDK's commands the services they work with.
 */
interface ServiceLocator {

    var appVisibilityRepository: AppVisibilityRepository?

    fun taskScheduler(): TaskScheduler
}
