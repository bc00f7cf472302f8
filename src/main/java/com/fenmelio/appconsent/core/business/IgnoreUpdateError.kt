package com.fenmelio.appconsent.core.business

/**
 * Update-check failures are swallowed so the flow ends without an error.
 */
internal object IgnoreUpdateError: (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        // Update errors are ignored
    }
}
