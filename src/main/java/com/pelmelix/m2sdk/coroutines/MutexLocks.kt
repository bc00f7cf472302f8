package com.pelmelix.m2sdk.coroutines

import com.pelmelix.m2sdk.logger.M2SDKLogger
import kotlinx.coroutines.sync.Mutex

/**
 * Runs action while holding this mutex and releases it afterwards, also on failure; tag names the
 * lock in the SDK log.
 */
internal suspend inline fun <T> Mutex.withLock(tag: String, owner: Any? = null, action: () -> T): T {
    M2SDKLogger.getLogger(tag).v(tag, "waiting for lock")
    lock(owner)
    try {
        M2SDKLogger.getLogger(tag).v(tag, "lock acquired")
        return action()
    } finally {
        unlock(owner)
    }
}
