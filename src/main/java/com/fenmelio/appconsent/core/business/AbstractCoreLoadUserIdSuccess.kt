/*
 * Success callback for loading the user id that does nothing.
 */
package com.fenmelio.appconsent.core.business

internal object AbstractCoreLoadUserIdSuccess : () -> Unit {
    override fun invoke() {}
}
