/*
 * Error handler that logs a failed user ID load at error level, including the throwable.
 */
package com.fenmelio.appconsent.core.business

import io.fenmelio.appconsent.logger.ACLogger

internal object LoadUserIdErrorLogger: (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        ACLogger.e(AbstractCore.tag, ">><< loadUserID :: error", p1)
    }
}
