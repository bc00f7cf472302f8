/*
 * Returns the config currently held by ConfigStore, which may be null.
 */
package io.bravovia.extensions

import io.bravovia.config.models.Config
import io.bravovia.ConfigStore

internal fun getConfig(): Config? = ConfigStore.config.value
