package io.bravovia.work.extensions

import androidx.work.Constraints
import androidx.work.NetworkType

/**
 * Allows this task to run once the network has at least information about the
 * presence of a connection (just not whether it actually has internet).
 */
fun Constraints.Builder.withConnectedNetwork(): Constraints.Builder = setRequiredNetworkType(NetworkType.CONNECTED)
