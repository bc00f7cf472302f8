/*
 * Error callback for loading the user id that discards every throwable.
 */
package com.fenmelio.appconsent.core.business

internal object AbstractCoreLoadUserIdIgnoreError : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {}
}
