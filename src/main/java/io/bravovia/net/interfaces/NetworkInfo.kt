package io.bravovia.net.interfaces

import io.bravovia.net.NetworkType

/**
 * This interface represents network information that we care about.
 */
interface NetworkInfo {
    /**
     * Both values are nullable, so implementations may report no value and callers must handle
     * null.
     */
    val networkType: NetworkType?
    val isMetered: Boolean?
}
