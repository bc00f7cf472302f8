/*
 * Exposes the service and job service classes as Class references.
 */
package com.tm.runtime

import com.networkinsights.runtime.NIJobService
import com.networkinsights.runtime.NIService

object Services {
    val service: Class<NIService> = NIService::class.java

    val jobService: Class<NIJobService> = NIJobService::class.java
}
