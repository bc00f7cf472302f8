package io.bravovia

import io.bravovia.config.models.Config
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Holds the config last received; null until one is stored.
 */
internal object ConfigStore {
    val config: MutableStateFlow<Config?> = MutableStateFlow(null)
}
